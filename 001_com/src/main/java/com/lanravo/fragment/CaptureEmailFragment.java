/*
 * Full-screen overlay dialog that saves an account by collecting an email, a new password with
 * confirmation and an email opt-in, then sending a user patch through UserApi. onAttach loads
 * preferences, the API, the stored user and an optional listener from the target fragment, and
 * onCreate loads the auth controller; all of these must be set before the submit button can be
 * clicked. Submit checks the passwords locally, shows a progress modal and sends the patch. On
 * success the callback updates the stored user and credential, clears the force-save flag, tells
 * React to refresh and notifies the listener. While the force-save flag is set, onBackPressed
 * reports true.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.PasswordValidation;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CaptureEmailFragment extends OverlayDialogFragment implements BackStackMonitor
{
	/**
	 * Bundle key under which newInstance stores the UserType name; onCreateView reads it back with
	 * UserType.valueOf, so the stored string must match a constant exactly.
	 */
	public static final String USER_TYPE = "user_type";
	private LanravoUserPreferences mPrefs;

	//views
	private TextView mEmail;
	private TextView mPassword;
	private TextView mConfirmPassword;
	private CheckBox mEmailOptIn;

	private UserApi mUserApi;
	/**
	 * User read from preferences in onAttach; its id keys the update request and its username keys
	 * the stored-credential lookup.
	 */
	private User mUser;
	private UserType mType;
    /**
     * Set only when the target fragment implements CaptureEmailListener; otherwise it stays null
     * and the success callback skips the notification.
     */
    private CaptureEmailListener mListener;
    private AccountAuthController authController;

	/**
	 * Implemented by the target fragment and called after a successful save, after this dialog has
	 * been dismissed if it was still added.
	 */
	public interface CaptureEmailListener
    {
        void onAccountSaved();
    }

	/**
	 * Chooses the copy shown by onCreateView: ACCOUNT shows the non-deposit copy and hides the
	 * deposit copy, while DEPOSITOR shows the deposit copy and hides both the bullet list and the
	 * non-deposit copy.
	 */
	public enum UserType
	{
		ACCOUNT,
		DEPOSITOR
	}

	/**
	 * Stores the type by its enum name in the arguments so that it survives recreation; a null
	 * type throws here when name() is called.
	 */
	public static CaptureEmailFragment newInstance(UserType aUserType)
	{
		CaptureEmailFragment mDialogFragment = new CaptureEmailFragment();
		Bundle args = new Bundle();
		args.putString(USER_TYPE, aUserType.name());
		mDialogFragment.setArguments(args);
		return mDialogFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mPrefs = LanravoUserPreferences.instance(activity);
		mUserApi = ApiClient.getInstance(activity).user();
		mUser = mPrefs.getUser();

        // The target fragment is whatever the caller set with setTargetFragment; any other type
        // leaves mListener null.
        if (getTargetFragment() instanceof CaptureEmailListener) {
            mListener = (CaptureEmailListener) getTargetFragment();
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Holds stored credentials per username; submit reads one as old_password, and success
        // rewrites it with the new password.
        authController = AccountAuthController.getInstance(getContext());
    }

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState)
	{
		super.onCreateView(aInflater, aContainer, aSavedState);
		setFullscreen(true);
		View result = aInflater.inflate(R.layout.fragment_capture_email, aContainer, false);

		mEmail = byId(result, R.id.capture_email_email);
		mPassword = byId(result, R.id.capture_email_password);
		mConfirmPassword = byId(result, R.id.capture_email_confirm_password);
		byIdWithClick(result, R.id.capture_email_submit, mSubmitEmailListener);
		mEmailOptIn = byId(result, R.id.capture_email_checkbox);
        setupLoginButton(result);
		// valueOf throws if the argument is missing or is not a constant name, so the fragment has
		// to be built through newInstance.
		mType = UserType.valueOf(getArguments().getString(USER_TYPE));

		switch (mType)
		{
			case ACCOUNT:
				byId(result, R.id.capture_email_non_deposit_copy).setVisibility(View.VISIBLE);
				byId(result, R.id.capture_email_deposit_copy).setVisibility(View.GONE);
				break;
			case DEPOSITOR:
				byId(result, R.id.capture_email_deposit_copy).setVisibility(View.VISIBLE);
				byId(result, R.id.save_account_bullet_list).setVisibility(View.GONE);
				byId(result, R.id.capture_email_non_deposit_copy).setVisibility(View.GONE);
				break;
		}

		// When the app is virtual-currency-only, the deposit text is replaced with purchase copy
		// whatever the user type.
		if(LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly())
		{
			FontTextView textView = byId(result, R.id.capture_email_deposit_text_view);
			textView.setText(R.string.purchase_save_account_copy);
		}

        // The boolean result is ignored; if the gradient lookup fails, the inflated layout keeps
        // its own background.
        setupBackgroundByGradient(result);

		return result;
	}

    /**
     * Builds a top-to-bottom gradient from the colours stored under backgroundViewGradient in the
     * React style manager and returns true; any exception is printed and gives false.
     */
    private boolean setupBackgroundByGradient(View view)
    {

        try
        {
            int[] gradients = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient", getContext());
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradients);
            view.setBackgroundDrawable(gd);
            System.out.println("Succesfully setup layout by gradient");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * Checks run in order: first the fields must match, then the confirmed value must pass the
	 * password rules, and only then is the request sent. For example, "abc1" against "abc2" shows
	 * the match error and sends nothing. Only the request path opens the progress modal, and both
	 * callback branches dismiss it.
	 */
	private View.OnClickListener mSubmitEmailListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String password = mPassword.getText().toString();
			String confirmPassword = mConfirmPassword.getText().toString();
			if (password.equals(confirmPassword))
			{
				if (!PasswordValidation.isValid(confirmPassword))
				{
					GeneralAlertDialog mDialog = GeneralAlertDialog.newInstance(getString(PasswordValidation.getErrorMessageResourceId()), false, true);
					mDialog.show(getFragmentManager());
				}
				else
				{
					ProgressModalDialog.show(getFragmentManager());
					UserApi.UserPatch userPatch = new UserApi.UserPatch();
					userPatch.email = mEmail.getText().toString();
					userPatch.password = password;
					// The old password is the credential the auth controller holds for the current
					// username, because the user never types it on this screen.
					userPatch.old_password = authController.getUserCredential(mUser.getUsername());
					userPatch.email_opt_in = mEmailOptIn.isChecked();
                    userPatch.username = mUser.getUsername();
					// The callback is built at this point, so it captures the activity and
					// fragment manager as they are at submit time.
					mUserApi.updateUser(mUser.getId(), userPatch, getUpdateEmailCallback());
				}
			}
			else
			{
				GeneralAlertDialog mDialog = GeneralAlertDialog.newInstance(R.string.skz_password_match_error, false, true);
				mDialog.show(getFragmentManager());
			}
		}
	};

	/**
	 * The activity and fragment manager are captured when the callback is built, so it can still
	 * dismiss the modal and show dialogs after the fragment detaches, when getActivity returns
	 * null.
	 */
	private Callback<User> getUpdateEmailCallback()
	{
		final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
		return new Callback<User>()
		{
			@Override
			public void success(User user, Response response)
			{
                // The generated password is dropped because the user now has a chosen one, and the
                // returned user replaces the stored copy.
                LanravoUserPreferences.instance(activity).removeGeneratedPassword();
				LanravoUserPreferences.instance(activity).updateUser(user);
				ProgressModalDialog.dismiss(fragmentManager);
				// Clearing this flag also makes onBackPressed return false from now on.
				LanravoPreferences.instance(getContext()).setShouldForceSaveAccount(false);
				mPrefs.updateUser(user);
                // Stores the new password for the returned username, so a later patch can send it
                // as old_password.
                authController.updateAccountPassword(user.getUsername(),mPassword.getText().toString());
				// Home and this dialog are gone when the answer lands after home was closed.
				if (HomeActivity.getHomeActivity() != null) {
					// Emits UpdateUserSummary with no payload to the React side so it refreshes
					// the user summary.
					HomeActivity.getHomeActivity().getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UpdateUserSummary", null);
				}
				// dismiss is guarded because it needs the fragment to still be attached.
				if (isAdded()) {
					dismiss();
				}
				if(mListener!=null)
					mListener.onAccountSaved();
			}

			@Override
			public void failure(RetrofitError error)
			{
				ProgressModalDialog.dismiss(fragmentManager);
				// The server error is parsed so that its param field can select which message to
				// show.
				com.lanravo.model.Error lanravoError = GeneralAlertDialog.errorFromRetrofitError(error);
				GeneralAlertDialog mDialog;

				// A param of email gives the email-validation dialog built from the raw error, a
				// param of password gives fixed invalid-password text, and anything else,
				// including no param, gives the general error.
				if (isEmailError(lanravoError))
				{
					mDialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.EMAIL_VALIDATION_ERROR);
				}
				else if (isPasswordError(lanravoError))
				{
					mDialog = GeneralAlertDialog.newInstance(activity.getString(R.string.skz_password_not_valid));
				}
				else
				{
					mDialog = GeneralAlertDialog.newInstance(activity.getString(R.string.skz_general_error_msg));
				}

				if (mDialog != null)
				{
					// Static setters applied just before show: the cancel button is hidden and the
					// OK button is shown.
					GeneralAlertDialog.setShowCancelButton(false);
					GeneralAlertDialog.setShowOkButton(true);
					mDialog.show(fragmentManager);
				}

			}
		};
	}

	/**
	 * equals is called on the literal, so a null param returns false instead of throwing; e itself
	 * must not be null.
	 */
	private boolean isEmailError(com.lanravo.model.Error e)
	{
		return "email".equals(e.param);
	}

	private boolean isPasswordError(com.lanravo.model.Error e)
	{
		return "password".equals(e.param);
	}

    /**
     * Adds SignInFragment with no container and pushes it on the back stack, with this dialog as
     * its target under request code 1.
     */
    private void setupLoginButton(View v)
    {
        Button loginButton = v.findViewById(R.id.capture_user_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignInFragment frag = new SignInFragment();
                frag.setTargetFragment(CaptureEmailFragment.this, 1);
                getFragmentManager().beginTransaction().add(frag, "SIGN_IN")
                                    .addToBackStack(null)
                                    .commit();
            }
        });
    }

	/**
	 * Returns the force-save flag as it is: true until a save succeeds or when the flag is set,
	 * false otherwise.
	 */
	@Override
	public boolean onBackPressed()
	{
		if(LanravoPreferences.instance(getContext()).shouldForceSaveAccount())
			return true;
		else
			return false;
	}

}
