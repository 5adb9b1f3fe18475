/*
 * Signs in as a different account from the username and password typed into the overlay, using
 * LoginUtil with one callback for success and one for failure. On success it sends the logout
 * event to LanravoModule, adds the newly stored user and password to AccountAuthController, starts
 * an ad-unit settings refresh and opens the home screen without first-run screens. On failure it
 * closes the progress modal and shows a toast and a general error alert. onAttach must run before
 * the login click, because it sets up the preferences and API clients the callbacks use.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.io.File;

import retrofit.LanravoError;

/**
 * Overlay for signing in as a different account. Cancel can either close it or exit Lanravo
 * entirely.
 */
public class SwitchAccounts extends OverlayDialogFragment {

	private LanravoUserPreferences prefs;
	private LanravoApi lanravoApi;
	private ApiClient apiClient;
	private UserApi userApi;
	/**
	 * Stays false unless setExitOnCancel is called, in which case Cancel exits instead of only
	 * dismissing.
	 */
	private boolean exitOnCancel;
	private EditText username;
	private EditText password;
	private User mCurrentUser;

	private AccountAuthController mAccountAuthController;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		prefs = LanravoUserPreferences.instance(activity);
		apiClient = ApiClient.getInstance(activity);
		userApi = apiClient.user();
		lanravoApi = apiClient.api();
		mCurrentUser = prefs.getUser();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAccountAuthController = AccountAuthController.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(
				R.layout.fragment_switch_accounts, container, false);

		username = byId(rootView, R.id.user_login);
		password = byId(rootView, R.id.user_password);

		Button login = byId(rootView, R.id.login);
		Button cancel = byId(rootView, R.id.cancel);
        // The fragment manager is captured when the view is built and later used to show the
        // failure alert.
        final FragmentManager fragmentManager = getFragmentManager();

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String login = username.getText().toString();
				// The field must be qualified because the local variable of the same name is
				// already in scope inside its own initializer.
				final String password = SwitchAccounts.this.password.getText().toString();

				// The activity is taken before the asynchronous login begins and later passed to
				// launchHomeAfterSignInNoFtue.
				final android.support.v4.app.FragmentActivity activity = getActivity();


				// The progress modal is shown before the request, and the failure callback
				// dismisses it.
				ProgressModalDialog.show(getFragmentManager());
				final LoginUtil util = LoginUtil.getInstance(getActivity());
				util.login(login, password, new Runnable() {

					@Override
					public void run() {

						LanravoModule.sendUserLogOutEvent();

                        // Add the new user to the account controller.
                        User currentUser = prefs.getUser();
                        mAccountAuthController.addAccount(currentUser, password);

                                // The ad-unit request runs asynchronously, so the home launch
                                // below does not wait for it, and a failure only logs.
                                lanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(getActivity()) {
                                    @Override
                                    public void success(MoPubAdUnits[] moPubAdUnits) {
                                        LanravoPreferences.instance(getContext()).updateMopubAdUnits(moPubAdUnits);
                                    }

                                    @Override
                                    public void failure(LanravoError error) {
                                        Timber.e("Error getting MoPub Settings");
                                    }
                                });

								util.launchHomeAfterSignInNoFtue(activity);
					}
				}, new Runnable() {
					@Override
					public void run() {

                        Timber.e("Error getting Game Settings");
						ProgressModalDialog.dismiss(getFragmentManager());
						placeholderToast("Failed to retrieve user data!");
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true);
                        dialog.show(fragmentManager);

					}
				}, true);
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When exitOnCancel is set, cancelling leaves Lanravo instead of returning to the
				// previous screen.
				if (exitOnCancel) {
                    // Leaves the app through GameUtils instead of returning to the screen
                    // underneath.
                    GameUtils.exitLanravo(getActivity());
				}
				else {
					dismiss();
				}
			}
		});

		return rootView;
	}

	public void setExitOnCancel(boolean exitOnCancel) {
		this.exitOnCancel = exitOnCancel;
	}

	/**
	 * Returns true only if the "lanravo.db" database file exists.
	 */
	private boolean checkDatabase(FragmentActivity activity) {

		// getDatabasePath only builds the path inside the app's database directory, and exists()
		// decides the result.
		File file = activity.getApplicationContext().getDatabasePath("lanravo.db");

		// check if it exists.
		if (file.exists()) {
			return true;
		}

		return false;
	}
}
