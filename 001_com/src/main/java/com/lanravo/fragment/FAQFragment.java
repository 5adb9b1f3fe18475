/*
 * Shows help content: onCreateView requests support info, whose help URL is fetched as a JSON list
 * of subjects that fills a spinner. Choosing a subject fetches that URL plus "/" plus the subject
 * id and renders the entries as HTML in a WebView. mHelpURL and the parallel title and id arrays
 * are shared between these steps, so subject details can load only after the subject list has
 * arrived. The contact listener and initial subject title come from setters that must be called
 * before the view is created. A home-page link asks for confirmation before opening an external
 * browser.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.util.RetrieveData;
import com.lanravo.util.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.LanravoError;

public class FAQFragment extends BaseHomeFragment {

	/**
	 * The two arrays are filled in step from the same JSON list, so the spinner label at index i
	 * belongs to the id at index i.
	 */
	private String[] mSubjectTitleArray;
	private String[] mSubjectIDArray;
	private LanravoApi mLanravoAPI;

	private Spinner mSpinner;
	private WebView mSubjectBody;
	private ScrollView mContentLayout;

	/**
	 * Set when support info arrives and used as the prefix of every subject detail request.
	 */
	private String mHelpURL;
	private ContactLanraVoListener mContactLanraVoListener;
	private String initialPageTitle;

	@Override
	public String getTitle() {
		return getString(R.string.skz_menu_help);
	}

	/**
	 * Read only in onCreateView, so it must be set before the view is created; leaving it null
	 * hides the contact row.
	 */
	public void setContactLanraVoListener(ContactLanraVoListener contactLanraVoListener){
		mContactLanraVoListener = contactLanraVoListener;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		mLanravoAPI = ApiClient.getInstance(getActivity()).api();

		View root = inflater.inflate(R.layout.skz_new_faq_dialog, container, false);

		mSpinner = byId(root, R.id.skz_faq_sinpper);
		mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);

		mSubjectBody = byId(root, R.id.skz_faq_context_body);
		mContentLayout = byId(root, R.id.content_layout);


		Button mContactLanraVoButton = byId(root, R.id.skz_contact_custom_service);
		if(mContactLanraVoListener != null){
			mContactLanraVoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This fragment is popped first, and the listener is called on a Handler after
					// a 1000 ms delay rather than immediately.
					getFragmentManager().popBackStack();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mContactLanraVoListener.onContactLanraVo();
						}
					}, 1000);
				}
			});
		}
		else{
			// Without a listener, the button is made non-clickable and its whole row is removed
			// from the layout.
			mContactLanraVoButton.setClickable(false);
			final LinearLayout mContactLayout = byId(root, R.id.cantact_lanravo_layout);
			mContactLayout.setVisibility(View.GONE);
		}

		//clicking lanravo home page title will pop up a alert dialog to ask if users want to leave current app.
		//If click the positive button, will open the page in external browser.
		View homePage = byId(root,R.id.skz_home_page);
		homePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();

			}
		});

		setupSpinner();
		return root;
	}

	/**
	 * Used only when the spinner adapter is built: the subject whose title equals this string is
	 * selected, and an unmatched title leaves the selection unchanged.
	 */
	public void setInitialPageTitle(String title){
		initialPageTitle = title;
	}


	private void showDialog(){
		// The listener and button flags are set through static setters on GeneralAlertDialog, so
		// they are assigned just before show. The positive button opens the home-page URL resource
		// with ACTION_VIEW; the negative button only dismisses.
		GeneralAlertDialog dialog= GeneralAlertDialog.newInstance(R.string.skz_title_leave_app, R.string.skz_view_page_in_browser, R.string.skz_ok);
		GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.skz_home_page_url)));
				startActivity(browserIntent);
				dialog.dismiss();
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
				dialog.dismiss();
			}
		};
		GeneralAlertDialog.setListener(listener);
		GeneralAlertDialog.setShowOkButton(true);
		GeneralAlertDialog.setShowCancelButton(true);
		dialog.show(getFragmentManager());
	}



	private void setupSpinner(){
		// The progress modal shown here is hidden on failure, or after the subject JSON is
		// handled, whether parsing succeeds or not.
		showProgressModal();
		mLanravoAPI.getSupportTicketSubjects(getSupportTicketSubjectsCallback());

	}

	private void setSpinnerAdapter(){
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.ticket_subject_spinner_item, mSubjectTitleArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		if(initialPageTitle != null){
			int position  = adapter.getPosition(initialPageTitle);
			if(position != -1){
				mSpinner.setSelection(position);
			}
		}

	}

	private Callback<SupportInfo> getSupportTicketSubjectsCallback(){
		return new LanravoCallback<SupportInfo>(getActivity(), false) {
			@Override
			public void success(SupportInfo supportInfo) {
				mHelpURL = supportInfo.getHelpCategoriesUrl();
				RetrieveData retrieveData =  new RetrieveData();

				retrieveData.setListener(new RetrieveData.JsonGetterListener() {
					@Override
					public void onJsonStringRetrieved(String json) {
						try {
							JSONArray jsonArray = new JSONArray(json);
							// Both arrays are sized from the JSON length; a missing title or id
							// throws JSONException, leaving the arrays partly filled and no
							// adapter set.
							mSubjectTitleArray = new String[jsonArray.length()];
							mSubjectIDArray = new String[jsonArray.length()];

							for(int i = 0; i < jsonArray.length(); ++i){
								JSONObject subject = jsonArray.getJSONObject(i);
								mSubjectTitleArray[i] = subject.getString("title");
								mSubjectIDArray[i] = subject.getString("id");
							}

							// The adapter is set only while the fragment is attached, since
							// building it needs getActivity.
							if(isAdded()){
								setSpinnerAdapter();
							}
						}
						catch (JSONException e){
							Timber.e("Getting subject lists error");
						}
						hideProgressModal();
					}


				});

				retrieveData.execute(supportInfo.getHelpCategoriesUrl());

			}

			@Override
			public void failure(LanravoError error) {
				hideProgressModal();
			}
		};
	}


	private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner position indexes the id array: selecting position 2 fetches the detail
			// for the id at index 2.
			setupSubjectDetail(mSubjectIDArray[position]);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	};


	private void setupSubjectDetail(String id){
		showProgressModal();
		RetrieveData retrieveData = new RetrieveData();
		retrieveData.setListener(new RetrieveData.JsonGetterListener() {
			@Override
			public void onJsonStringRetrieved(String json) {
				try{
					StringBuilder finalContentBuilder = new StringBuilder();

					JSONArray allContents = new JSONArray(json);
					for(int i = 0; i < allContents.length(); ++i){
						JSONObject content = (JSONObject) allContents.get(i);
						// Every entry's title and body are formatted with the subject format
						// resource and concatenated; while the fragment is detached nothing is
						// appended, because getString needs it attached.
						if(isAdded()){
							finalContentBuilder.append(String.format(FAQFragment.this.getString(R.string.skz_faq_subject_format),
									content.getString("title"), content.getString("body")
							));
						}
					}

					mSubjectBody.getSettings().setDefaultTextEncodingName("utf-8");
					mSubjectBody.loadDataWithBaseURL(null, finalContentBuilder.toString(), "text/html", "utf-8", null);
					// Scrolls back to the top so a newly chosen subject starts from its first
					// entry.
					mContentLayout.scrollTo(0, 0);

				}
                catch (JSONException e){
					Timber.e("Getting subject detail error");
				}
				hideProgressModal();
			}
		});
		// The detail URL is the help URL, a slash and the subject id; for example, id "7" gives
		// mHelpURL + "/7".
		retrieveData.execute(mHelpURL + "/" + id);
	}

}
