/*
 * Support screen that sends a ticket made from a subject chosen in a spinner and a typed message.
 * Subjects are fetched from the API and saved with the draft message in the instance state, so
 * recreation can skip the fetch. When built with a username, the fetch callback selects the
 * "Report Abuse" subject and pre-fills a report message. Sending posts the ticket for the stored
 * user, and on success a non-cancelable dialog's OK button pops the back stack.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.LanravoError;

public class ContactUsFragment extends BaseHomeFragment
{
	private UserApi mUserApi;
	private LanravoApi mLanravoApi;
	private Spinner mSpinner;
	private EditText mMessage;
	private String mSubject;
	private User mUser;
	private String[] mTicketSubjects;
	private String mUserToReport;

	private static final String TICKET_SUBJECTS = "ticket_subjects";
	private static final String SUPPORT_MESSAGE = "support_message";
	private static final String ARG_USERNAME = "username";
	private static final String REPORT_USER = "Report Abuse";

	public static ContactUsFragment newInstance()
	{
		return new ContactUsFragment();
	}

	/**
	 * A null or empty username gives a fragment with no arguments, the same as the no-argument
	 * factory, so mUserToReport stays null.
	 */
	public static ContactUsFragment newInstance(String userName)
	{
		ContactUsFragment contactUsFragment = new ContactUsFragment();
		if(!TextUtils.isEmpty(userName))
		{
			contactUsFragment.setArguments(new Bundle());
			contactUsFragment.getArguments().putString(ARG_USERNAME, userName);
		}

		return contactUsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARG_USERNAME))
		{
			mUserToReport = getArguments().getString(ARG_USERNAME);
		}
		else
		{
			mUserToReport = null;
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		ApiClient apiClient = ApiClient.getInstance(activity);
		mUserApi = apiClient.user();
		mLanravoApi = apiClient.api();
		mUser = LanravoUserPreferences.instance(activity).getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View result = inflater.inflate(R.layout.fragment_contact_us, container, false);
		byIdWithClick(result, R.id.skz_contact_us_send_button, mSendListener);

		mSpinner = byId(result, R.id.skz_contact_us_spinner);
		mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);

		mMessage = byId(result, R.id.ticket_text);

		if (savedInstanceState != null)
		{
			mMessage.setText(savedInstanceState.getString(SUPPORT_MESSAGE));
			mTicketSubjects = savedInstanceState.getStringArray(TICKET_SUBJECTS);
		}
		// Restoring needs both a saved state and a saved subject array; a state saved before the
		// fetch finished holds no array and so triggers a new fetch.
		if (savedInstanceState != null && mTicketSubjects != null)
		{
			setSpinnerAdapter();
		}
		else
		{
			// Both callback branches hide this modal, but success skips it when the fragment is no
			// longer added.
			showProgressModal();
			mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The array is null while the fetch is still pending, which onCreateView takes as a cue to
		// fetch again. An empty message is not saved, so the restored text is null.
		outState.putStringArray(TICKET_SUBJECTS, mTicketSubjects);
		String message = mMessage.getText().toString();

		if (!TextUtils.isEmpty(message))
		{
			outState.putString(SUPPORT_MESSAGE, message);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds a new adapter over mTicketSubjects, which must already be set.
	 */
	private void setSpinnerAdapter()
	{
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.ticket_subject_spinner_item, mTicketSubjects);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerAdapter);
	}

	private Callback<SupportInfo> getSupportTicketSubjectsCallback()
	{
		return new LanravoCallback<SupportInfo>(getActivity(), false)
		{
			@Override
			public void success(SupportInfo supportInfo)
			{
				// Subjects are kept before the isAdded check, so onSaveInstanceState can still
				// store them after a late response.
				mTicketSubjects = supportInfo.getTicketSubjects();
				if (!isAdded())
				{
					return;
				}

				setSpinnerAdapter();
				hideProgressModal();

				// In the report flow the Report Abuse subject is selected and the message is
				// filled from a format string with the username, replacing any restored draft.
				if(mUserToReport != null)
				{
					mSpinner.setSelection(getIndex(REPORT_USER));
					mMessage.setText(getString(R.string.skz_report_player_message_format, mUserToReport));
				}
			}

			@Override
			public void failure(LanravoError error)
			{
				hideProgressModal();
			}
		};
	}

	/**
	 * Keeps mSubject in step with the spinner; position indexes the same array the adapter was
	 * built from.
	 */
	private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			mSubject = mTicketSubjects[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			mSubject = mTicketSubjects[0];
		}
	};

	private View.OnClickListener mSendListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String message = mMessage.getText().toString();

			// An empty message is rejected with a local alert, and no request is sent.
			if (!TextUtils.isEmpty(message))
			{
				showProgressModal();
				SupportTicket ticket = SupportTicket.createContactUsSupportTicket(mSubject, message);
				mUserApi.sendSupportTicket(mUser.getId(), ticket, getSendSupportTicketCallback());
			}
			else
			{
				GeneralAlertDialog mDialog = GeneralAlertDialog.newInstance(R.string.skz_contact_us_empty_message_error, false, true);
				mDialog.show(getFragmentManager());
			}
		}
	};

	private Callback<SupportTicket> getSendSupportTicketCallback()
	{
		// Captured at send time so the success dialog's OK button uses this manager for its pop.
		final FragmentManager fragmentManager = getFragmentManager();
		return new LanravoCallback<SupportTicket>(getActivity(), false)
		{
			@Override
			public void success(SupportTicket supportTicket)
			{
				hideProgressModal();
				new AlertDialog.Builder(getContext()).setTitle(R.string.skz_contact_us_success_title)
						.setMessage(R.string.skz_contact_us_success_message)
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Pops the most recent back-stack entry once the user acknowledges
								// the sent ticket.
								fragmentManager.popBackStack();
							}
						})
						.show();
			}

			@Override
			public void failure(LanravoError error)
			{
				hideProgressModal();
			}
		};
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.skz_menu_help);
	}

	/**
	 * Scans the whole array and returns the last index whose subject equals myString, or 0 when
	 * none matches. For example, [General, Report Abuse, Billing] with "Report Abuse" returns 1.
	 */
	private int getIndex(String myString)
	{
		int index = 0;

		for(int i = 0; i < mTicketSubjects.length; i++)
		{
			if(mTicketSubjects[i].equals(myString))
			{
				index = i;
			}
		}

		return index;
	}
}
