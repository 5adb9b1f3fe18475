/*
 * Shows one support ticket's header (date, subject, sender, recipient, id) and its list of
 * comments, and lets the user add a reply. The ticket arrives through newInstance, and the
 * comments are loaded when the view is created, with a progress modal up until either callback
 * dismisses it. The reply button works in two steps. The first tap reveals the reply field and
 * turns the button into a send button. The second tap posts the comment, and on success an alert
 * appears whose OK returns to the previous screen.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.SupportTicketComment;
import com.lanravo.model.User;
import com.lanravo.support.SupportMessageAdapter;
import com.lanravo.support.SupportMessageDetailsAdapter;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class SupportMessageDetailsFragment extends BaseHomeFragment {

	/**
	 * Assigned directly by newInstance and read in onCreateView to fill the header and request the
	 * comments.
	 */
	SupportTicket supportTicket;

	FontTextView mDate;
	FontTextView mSubject;
	FontTextView mFrom;
	FontTextView mTo;
	FontTextView mTicketID;

	RecyclerView mList;

	UserApi mUserApi;

	EditText mReplyContent;
	FontButton mSendButton;

	/**
	 * False until the first tap on the reply button; it is never reset, so every later tap sends.
	 */
	boolean mIsComposing;

	ProgressModalDialog progressModalDialog;

	private static final String TAG_CHECK_CODE = "CHECK_CODE";


	public static SupportMessageDetailsFragment newInstance(SupportTicket aSupportTicket) {
		final SupportMessageDetailsFragment result = new SupportMessageDetailsFragment();
		result.supportTicket = aSupportTicket;
        return result;
    }

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,  Bundle aSavedInstanceState)
	{
		super.onCreateView(aInflater, aContainer, aSavedInstanceState);

		final View result = aInflater.inflate(R.layout.skz_fragment_support_message_details, aContainer, false);

		LanravoUserPreferences prefs = new LanravoUserPreferences(getActivity().getApplicationContext());


		mDate = byId(result,R.id.skz_message_details_date);
		mSubject = byId(result,R.id.skz_message_details_subject);
		mFrom = byId(result,R.id.skz_message_details_from);
		mTo = byId(result,R.id.skz_message_details_to);
		mTicketID = byId(result,R.id.skz_message_details_ticket_id);
		mReplyContent = byId(result,R.id.skz_reply_content);

		mDate.setText(SupportMessageAdapter.formatDate(supportTicket.getCreated_at()));
		mSubject.setText(supportTicket.getSubject());
		mFrom.setText(prefs.getUser().getUsername());
		mTo.setText(R.string.skz_message_details_lanravo_support);
		// The ticket id shown here is read back from this view's text when a reply is posted.
		mTicketID.setText(supportTicket.getId());
		mReplyContent.setTextColor(Color.BLACK);


        mSendButton = byId(result,R.id.support_message_reply_button);

		mList = byId(result,R.id.skz_support_messages_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mList.setLayoutManager(layoutManager);

		mUserApi = ApiClient.getInstance(getActivity()).user();

		//REFRESH THE SUPPORT MESSAGE DETAILS
		final ProgressModalDialog progressModalDialog = ProgressModalDialog.newInstance();
		progressModalDialog.show(getFragmentManager(), TAG_CHECK_CODE);



		ViewUtils.byIdWithClick(result, R.id.support_message_reply_button, mReplyEmailListener);


		mUserApi.getSupportTicketComments(prefs.getUser().getId(), supportTicket.getId(), new Callback<SupportTicket[]>() {
            @Override
            public void success(SupportTicket[] supportTickets, Response response) {
                // Arrays.asList gives the adapter a fixed-size list backed by the response array.
                SupportMessageDetailsAdapter adapter = new SupportMessageDetailsAdapter(Arrays.asList(supportTickets));
                mList.setAdapter(adapter);
                progressModalDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e(error, "Could not get Support Message Comments");
                progressModalDialog.dismiss();
            }
        });

		return result;
	}

	private View.OnClickListener mReplyEmailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// The first tap only prepares the reply: it shows the field, relabels the button, focuses
		// the field and asks for the keyboard.
		if(!mIsComposing){
			mIsComposing = true;
			mReplyContent.setVisibility(View.VISIBLE);
			mSendButton.setText(getResources().getText(R.string.skz_contact_us_send));
			mReplyContent.requestFocus();
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mReplyContent,InputMethodManager.SHOW_IMPLICIT);
		}else{
			ApiClient client = ApiClient.getInstance(getActivity());
			UserApi userApi = client.user();
			User user =	LanravoUserPreferences.instance(getActivity())
					.getUser();
			// The user is read again from preferences, and the comment body is the reply field's
			// current text, which may be empty.
			userApi.addSupportTicketComment(user.getId(), mTicketID.getText().toString(),new SupportTicketComment(mReplyContent.getText().toString()),
					getAddSupportTicketCommentCallback());
			// The modal is hidden in both the success and the failure callback.
			showProgressModal();
		}
		}
	};

	/**
	 * Captures the fragment manager at build time, for the alert and for popBackStack.
	 */
	private Callback<SupportTicket> getAddSupportTicketCommentCallback() {
		final FragmentManager fragmentManager = getFragmentManager();
		return new LanravoCallback<SupportTicket>(getActivity(), false) {
			@Override
			public void success(SupportTicket ticket) {
				hideProgressModal();

				GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
					@Override
					public void onDialogPositiveClick(DialogFragment aDialog) {
						// Leaves this screen once the user confirms the success alert.
						fragmentManager.popBackStack();

					}

					@Override
					public void onDialogNegativeClick(DialogFragment aDialog) {
					}
				};
				GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
						R.string.skz_contact_us_success_title,
						R.string.skz_contact_us_success_message,
						R.string.skz_sign_in_okay);

				// These static setters set up the dialog class before show, hiding the cancel
				// button and routing the OK click to the listener.
				GeneralAlertDialog.setShowCancelButton(false);
				GeneralAlertDialog.setListener(listener);

				dialog.show(fragmentManager);
			}

			@Override
			public void failure(LanravoError error) {
				// On failure only the modal is hidden, and the typed reply stays in the field.
				hideProgressModal();
			}
		};
	}


}
