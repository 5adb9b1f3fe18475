/*
 * Shows the account screen. onCreate caches the API client, the user preferences and the account
 * controller. onCreateView inflates the layout, wires each option row to one shared click
 * listener, and then sets which rows are visible based on whether the stored user has an email.
 * The click listener sends each row to a dialog, a new screen, or an action such as withdrawal,
 * logout or account switching. Dialogs that target this fragment report back through
 * onAccountSaved and onEmailVerified, and an account picked in the system chooser comes back
 * through onActivityResult as a login.
 */
package com.lanravo.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.AccountSettingsDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.AccountConstants;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.UsernameInfoUpdateListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements both listener interfaces so CaptureEmailFragment and VerifyEmailDialog, when given
 * this fragment as target, can call back into it.
 */
public class MyAccountFragment extends BaseHomeFragment implements CaptureEmailFragment.CaptureEmailListener,
        VerifyEmailDialog.VerifyEmailListener {

    /**
     * Username change row; it is hidden after a successful rename and is otherwise shown only when
     * the stored user may update the username.
     */
    private View mChangeUsername;

    /**
     * Save-account row, visible only while the stored user has no email.
     */
    private View mSave;
    private View mLogout;

    /**
     * Container for the options shown once the user has an email.
     */
    private View mLoggedInLayout;

    /**
     * Replaced by a new instance on each click of the username row; the update callbacks stop its
     * progress and dismiss it.
     */
    private UpdateUsernameDialog mUpdateUsernameDialog;

    private ApiClient apiClient;
    private UserApi userApi;
    private LanravoApi lanravoApi;
    private LanravoUserPreferences prefs;
    /**
     * authController decides between the SwitchAccounts dialog and the system chooser, and
     * supplies the stored credential for the picked account.
     */
    private AccountAuthController authController;

    /**
     * Extra key set to true in the bundle given to the account chooser; the same bundle is also
     * added to the chooser intent's own extras.
     */
    public static final String MUST_LAUNCH_AFTER_ADD = "com.lanravo.SWITCH_USER";

    /**
     * {@link UsernameInfoUpdateListener} that updates user with new username in a patch.
     * On failure, calls {@link UpdateUsernameDialog#killProgress()} and shows a
     * {@link GeneralAlertDialog} telling the user the username already exists.
     *
     * If successful, calls {@link UpdateUsernameDialog#killProgress()} and
     * {@link UpdateUsernameDialog#dismiss()}. Then shows {@link GeneralAlertDialog}
     * telling the user their name was updated successfully.
     */
    private UsernameInfoUpdateListener updateListener = new UsernameInfoUpdateListener() {

        @Override
        public void updateUsername(final String username) {

            // The patch carries only the new username.
            UserApi.UserPatch userPatch = new UserApi.UserPatch();
            userPatch.username = username;

            // The activity is captured once, and both callbacks use it for preferences and the
            // fragment manager.
            final FragmentActivity activity = getActivity();

            // The user id comes from the stored user; one of the two callbacks below runs when the
            // request finishes.
            ApiClient.getInstance(activity).user().updateUser(
                    LanravoUserPreferences.instance(activity).getUser().getId(),
                    userPatch,
                    new Callback<User>() {
                        @Override
                        public void success(User user, Response response) {
                            // The stored user is replaced with the server's copy, so later reads
                            // see the new name.
                            LanravoUserPreferences.instance(activity).updateUser(user);
                            mUpdateUsernameDialog.killProgress();
                            mUpdateUsernameDialog.dismiss();
                            GeneralAlertDialog dialog =
                                    GeneralAlertDialog
                                            .newInstance(R.string.skz_username_update_successful, false, true);
                            dialog.show(activity.getSupportFragmentManager());
                            // The row is hidden right after a rename without rechecking
                            // getCanUpdateUsername.
                            mChangeUsername.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Only the progress stops here and the username dialog stays open.
                            // Every failure shows the already-exists message, whatever the error
                            // was.
                            mUpdateUsernameDialog.killProgress();

                            GeneralAlertDialog dialog = GeneralAlertDialog
                                    .newInstance(getString(R.string.skz_username_already_exists));
                            dialog.setShowCancelButton(false);
                            dialog.setShowOkButton(true);
                            dialog.show(activity.getSupportFragmentManager());
                        }
                    });
        }
    };

    private LanravoUserPreferences mPref;

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_account);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These singletons are fetched once per fragment creation, before any view exists.
        authController = AccountAuthController.getInstance(getContext());
        apiClient = ApiClient.getInstance(getContext());
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        prefs = LanravoUserPreferences.instance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {

        super.onCreateView(inflater, container, savedState);

        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // mPref must be set before displayAccountOptions runs at the end of this method, because
        // that method reads it.
        mPref = LanravoUserPreferences.instance(getActivity());

        ImageView bg = byId(rootView, R.id.skz_fragment_account_background);

        // Picasso scales the background drawable to fit the ImageView's size.
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        byIdWithClick(rootView, R.id.my_account_info, listener);
        byIdWithClick(rootView, R.id.my_account_password, listener);

        // In virtual-currency-only mode the withdraw row is hidden and never gets the click
        // listener.
        if (!LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly()) {
            byIdWithClick(rootView, R.id.my_account_withdraw, listener);
        } else {
            rootView.findViewById(R.id.my_account_withdraw).setVisibility(View.GONE);
        }

        byIdWithClick(rootView, R.id.my_account_balance, listener);
        byIdWithClick(rootView, R.id.my_account_switch, listener);
        byIdWithClick(rootView, R.id.my_account_settings, listener);

        // These views are kept because displayAccountOptions toggles their visibility.
        mChangeUsername = byIdWithClick(rootView, R.id.my_account_username, listener);
        mSave = byIdWithClick(rootView, R.id.my_account_save, listener);

        mLogout = byIdWithClick(rootView, R.id.my_account_logout, listener);

        mLoggedInLayout = rootView.findViewById(R.id.logged_in_user_layout);

        // This runs only after every field it toggles has been assigned above.
        displayAccountOptions();

        return rootView;
    }

    /**
     * Checks whether the user has an email saved or not.
     * If not, shows only the option to save the account. Otherwise shows the
     * logged-in options, the username change option if allowed, and logout.
     */
    private void displayAccountOptions() {
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(getActivity());

        // TextUtils.isEmpty treats both a null and an empty email as not saved.
        boolean notSaved = TextUtils.isEmpty(prefs.getUser().getEmail());
        if (notSaved) {
            mLoggedInLayout.setVisibility(View.GONE);
            mSave.setVisibility(View.VISIBLE);
            mChangeUsername.setVisibility(View.GONE);
            mLogout.setVisibility(View.GONE);
        } else {
            mLoggedInLayout.setVisibility(View.VISIBLE);
            if (!mPref.getUser().getCanUpdateUsername()) {
                mChangeUsername.setVisibility(View.GONE);
            } else {
                mChangeUsername.setVisibility(View.VISIBLE);
            }
            mSave.setVisibility(View.GONE);
            mLogout.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dispatches on the view id; an id not listed here does nothing.
            final int viewId = view.getId();
            if (viewId == R.id.my_account_save) {
                CaptureEmailFragment email = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.ACCOUNT);
                // The target lets CaptureEmailFragment call onAccountSaved on this fragment.
                email.setTargetFragment(MyAccountFragment.this, 0);
                showDialog(email);
            } else if (viewId == R.id.my_account_info) {
                navigateTo(new ProfileInfoFragment());
            } else if (viewId == R.id.my_account_username) {
                // A fresh dialog is created per click and stored so the update callbacks can reach
                // it.
                mUpdateUsernameDialog = new UpdateUsernameDialog();
                mUpdateUsernameDialog.setUpdateListener(updateListener);
                showDialog(mUpdateUsernameDialog);
            } else if (viewId == R.id.my_account_password) {
                showDialog(new UpdatePasswordDialog());
            } else if (viewId == R.id.my_account_withdraw) {
                withdrawalFunds();
            } else if (viewId == R.id.my_account_balance) {
                navigateTo(new UserTransactionsFragment());
            } else if (viewId == R.id.my_account_logout) {
                logOut();
            } else if (viewId == R.id.my_account_switch) {
                // With no stored Lanravo accounts, or only one that belongs to the current user,
                // there is nothing to switch to, so the SwitchAccounts dialog is shown instead of
                // the system account chooser.
                if (authController.getLanravoAccounts().length == 0
                        || (authController.getLanravoAccounts().length == 1 && authController.isAccountExists(mPref.getUser().getUsername()))) {
                    // Example: with one stored account whose name matches the current username,
                    // the length is 1 and isAccountExists is true, so this dialog opens. With two
                    // stored accounts, the chooser opens instead.
                    showDialog(new SwitchAccounts());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(MUST_LAUNCH_AFTER_ADD, true);

                    Intent intent;
                    // API 23 added the newChooseAccountIntent overload without the boolean; older
                    // devices use the overload whose alwaysPromptForAccount argument is passed as
                    // false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The chooser lists only accounts of the single type given in the string
                        // array.
                        intent = AccountManager.newChooseAccountIntent(
                                null,
                                null,
                                new String[]{"com.lanravo.games"},
                                null,
                                null,
                                null,
                                bundle
                        );
                    } else {
                        intent = AccountManager.newChooseAccountIntent(
                                null,
                                null,
                                new String[]{"com.lanravo.games"},
                                false,
                                null,
                                null,
                                null,
                                bundle
                        );
                    }
                    intent.putExtras(bundle);
                    // The pick returns in onActivityResult under REQUEST_ACCOUNT_PICKER.
                    startActivityForResult(intent, AccountConstants.REQUEST_ACCOUNT_PICKER);
                }
            } else if (viewId == R.id.my_account_settings) {
                showDialog(new AccountSettingsDialog());
            }
        }
    };

    private void logOut() {
        // The logout event is sent first; the cleanup below runs one second later through a
        // Handler on the current thread.
        LanravoModule.sendUserLogOutEvent();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //wipe the entire DB :(
                LanravoDBHelper mDb = LanravoDBHelper.getInstance(getActivity());

                // Clears all locally stored data for the user.
                mDb.clearDB();

                LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(getActivity());
                LanravoPreferences gPrefs = LanravoPreferences.instance(getActivity());

                try{
                    // deleteInstanceId can throw IOException; a failure is only logged, so the
                    // rest of the logout still runs.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e){
                    Timber.d("Cannot delete instance ID");
                }

                // After clearPrefs, the user preferences are not cleared; only the two tutorial
                // flags are set to true.
                gPrefs.clearPrefs();
                userPrefs.setSeenMainTutorial(true);
                userPrefs.setSeenCashTutorial(true);

                // Tracking is reinitialized and sent an empty identity link only in production,
                // and the check reads the preferences after they were cleared.
                if (LanravoPreferences.instance(getActivity()).isProductionEnvironment()) {
                    TrackManager.initTracker(getActivity().getApplicationContext());
                    TrackManager.sendIdentityLinkEvent("");
                }

                // Leaving Lanravo is the last step and happens only after the database and
                // preferences have been cleared.
                GameUtils.exitLanravo(getActivity());
            }
        }, 1000L);
    }

    /**
     * Checks whether the user has verified their email.
     * If so, navigate to {@link WithdrawalCashOutFragment} otherwise display it is required to verify email first.
     */
    private void withdrawalFunds() {
        User user = LanravoUserPreferences.instance(getActivity()).getUser();
        Timber.d("User: %s", user);
        // The user is read fresh from preferences on every call, so a verification saved meanwhile
        // is picked up.
        if (user.isEmailVerified()) {
            navigateTo(new WithdrawalCashOutFragment());
        } else {
            // Targeting this fragment lets VerifyEmailDialog call onEmailVerified, which retries
            // this method.
            VerifyEmailDialog verifyEmail = new VerifyEmailDialog();
            verifyEmail.setTargetFragment(this, 0);
            showDialog(verifyEmail);
        }
    }

    @Override
    public void onEmailVerified() {
        // Reruns the check; if the stored user is still unverified, the verify dialog opens again.
        withdrawalFunds();
    }

    @Override
    public void onAccountSaved() {
        // Recomputes visibility, so once the stored user has an email the logged-in rows and
        // logout appear.
        displayAccountOptions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the account picker is handled here; anything else goes to the
        // base class.
        if (requestCode == AccountConstants.REQUEST_ACCOUNT_PICKER && resultCode == Activity.RESULT_OK) {
            // The chosen account name is also the key used to look up its stored credential.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            final FragmentActivity activity = getActivity();
            final LoginUtil util = LoginUtil.getInstance(activity);

            // The modal progress stays up until one of the two callbacks dismisses it.
            ProgressModalDialog.show(getFragmentManager());
            util.login(
                    accountName,
                    authController.getUserCredential(accountName),
                    new Runnable() {
                        @Override
                        public void run() {
                            ProgressModalDialog.dismiss(getFragmentManager());
                            // On success the home screen is launched for the newly signed-in
                            // account.
                            util.launchHomeAfterSignInNoFtue(activity);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            ProgressModalDialog.dismiss(getFragmentManager());
                            // On failure the SwitchAccounts dialog opens, the same fallback used
                            // when there is no other account to pick.
                            showDialog(new SwitchAccounts());
                        }
                    },
                    true
            );
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
