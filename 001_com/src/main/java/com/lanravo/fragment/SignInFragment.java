/*
 * Runs a full-screen sign-in dialog. When the sign-in button is tapped, it logs in with the typed
 * username and password. On success it fetches the user, stores it, marks onboarding as done,
 * saves the credentials to a device account and opens HomeActivity. The button is disabled while a
 * request is in flight and re-enabled on either failure path. The soft keyboard is forced open
 * when the view is created.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class SignInFragment extends OverlayDialogFragment {

	private LanravoUserPreferences mPrefs;
	private ApiClient mApi;
	private UserApi mUserApi;
	private AccountAuthController mAccountController;

	/**
	 * Package-private; mPassword is read again after login succeeds, to store the password with
	 * the device account.
	 */
	EditText mUsername;
	EditText mPassword;
	private static final String TAG = SignInFragment.class.getSimpleName();

	/**
	 * Does nothing when the manager is null.
	 */
	public static void show(FragmentManager aMgr) {
		if (null != aMgr) {
			SignInFragment dialog = new SignInFragment();
			dialog.show(aMgr, TAG);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mPrefs = LanravoUserPreferences.instance(activity);
		mApi = ApiClient.getInstance(activity);
		mUserApi = mApi.user();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccountController = AccountAuthController.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedState) {
		super.onCreateView(aInflater, aContainer, aSavedState);
		final FragmentActivity activity = getActivity();
		final FragmentManager fragmentManager = getFragmentManager();
		setFullscreen(true);

		final View result = aInflater.inflate(R.layout.fragment_sign_in,
				aContainer, false);

		ImageView bg = byId(result, R.id.skz_sign_in_bg);
		Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

		mUsername = byId(result, R.id.sign_in_username);
		mPassword = byId(result, R.id.sign_in_password);
		final Button mSignIn = byId(result, R.id.sign_in);
		final TextView mForgotPassword = byId(result,
				R.id.sign_in_forgot_password);
		// ORs the underline bit into the existing paint flags, so other flags are kept.
		mForgotPassword.getPaint().setFlags(
				mForgotPassword.getPaint().getFlags()
						| Paint.UNDERLINE_TEXT_FLAG);

		mSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				final String username = mUsername.getText().toString();
				final String password = mPassword.getText().toString();
			
				// Prevents a second login while one is in flight. Only the two failure callbacks
				// turn it back on.
				mSignIn.setEnabled(false);
				mApi.login(
						username,
						password,
						new LanravoCallback<Object>(activity, false, false) {

							@Override
							public void success(Object response) {

								//Clear the database when a different user signs in
								if(mPrefs.getUser() != null && !mPrefs.getUser().getUsername().equals(username)) {
									LanravoDBHelper lanravoDBHelper = LanravoDBHelper.getInstance(activity);
									lanravoDBHelper.clearDBOnExists();
								}
								
								mUserApi
										.getUser(getUserCallback(activity));
							}

							@Override
							public void failure(LanravoError error) {
								SignInErrorDialog signInErrorDialog = SignInErrorDialog.newInstance();

								signInErrorDialog.show(fragmentManager, "sign_in_error_dialog");
								
								mSignIn.setEnabled(true);
							}

						});

			}
		});
		
		mForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
				forgotLoginDialog.show(fragmentManager, "forgot_login_dialog");
			}
		});

		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		return result;
	}

	private LanravoCallback<User> getUserCallback(final FragmentActivity activity) {
		// Captured when the callback is built, for use in the failure dialog.
		final FragmentManager fragmentManager = getFragmentManager();
		return new LanravoCallback<User>(activity, false, false) {

			@Override
			public void success(User user) {
				// Tracking is set up and the identity event is sent only in the production
				// environment.
				if(LanravoPreferences.instance(activity).isProductionEnvironment()) {
					TrackManager.initTracker(activity.getApplicationContext());
					TrackManager.sendIdentityLinkEvent(user.getId());
				}
				
				// The new user is stored before the check-in and before HomeActivity starts.
				mPrefs.updateUser(user);
				// The check-in result is only logged; sign-in goes on whether it succeeds or
				// fails.
				mUserApi.userCheckin(user.getId(),
						new UserApi.DummyRequest(),
						new LanravoCallback<Response>(
								activity) {

							@Override
							public void success(
									Response aResponse) {
								Timber.i("getUserCheckin success");
							}

							@Override
							public void failure(
									LanravoError aError) {
								Timber.e("getUserCheckin failure");
							}
						});
				
				LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);
				LanravoUserPreferences.instance(activity).setFirstLaunch(false);
				LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);
			
				if (null != activity) {
					final InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					final Intent intent = new Intent(activity, HomeActivity.class);
					intent.putExtra("USER_DID_LOGIN", true);
					intent.putExtra("BEGIN_FTUE_MATCH", true);
					
					
					// When the dialog sits on WelcomeActivity, that activity is finished so it is
					// not left behind HomeActivity.
					if(activity instanceof WelcomeActivity){
						activity.finish();
					}
					
					//Store the password with the device account, updating it if the account already exists
					String userPassword = mPassword.getText().toString();
					// Updates the password of an existing device account for this username, or
					// creates the account on first sign-in.
					if(mAccountController.isAccountExists(user.getUsername())){
						mAccountController.updateAccountPassword(user.getUsername(), userPassword);
					} else {
						mAccountController.addAccount(user, userPassword);
					}
					// FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing HomeActivity
					// instead of stacking a new one on top.
					activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}

			@Override
			public void failure(LanravoError error) {
				GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true);
				dialog.show(fragmentManager);
				// getView() is null once the fragment's view is gone, so the button is found
				// through the view only when it still exists.
				View root = getView();
				if (null != root) {
					root.findViewById(R.id.sign_in).setEnabled(true);
				}
			}

		};
	}
}
