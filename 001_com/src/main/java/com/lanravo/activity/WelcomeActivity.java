package com.lanravo.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.AccountConstants;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.ArrayList;

public class WelcomeActivity extends PassthroughActivity implements ForgotLoginDialog.ResetPasswordListener {
    public static String STARTUP_ERRORS = "lanravo_startup_errors";
    public static String EMULATOR_ERROR = "lanravo_emulator_error";
    public static final String SIGN_IN_EXISTING = "lanravo.sign_in_existing";
    public static final String IS_DIALOG_SHOWED = "IS_DIALOG_SHOWED";
    public static final String IS_BACK_FROM_FTUE = "IS_BACK_FROM_FTUE";

    private LanravoUserPreferences mPref;
    private LanravoPreferences globalPref;
    public MatchManager mManager;
    public User mUser;
    private boolean isResultCancelled = false;
    LoginUtil util;

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        util = LoginUtil.getInstance(this);

        ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);

        if (errors != null && errors.size() > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.skz_integration_menu_alert)
                    .setMessage(getString(R.string.skz_integration_menu_failure_dialog) + "\n" + errors.toString().replace("[", "").replace("]", "").replace(",", "\n"))
                    .setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GameUtils.exitLanravo(WelcomeActivity.this);
                        }
                    })
                    .show();
        } else {
            mManager = new MatchManager(this);
            SingletonBus.INSTANCE.register(this);
            SingletonBus.INSTANCE.setPaused(false);
            mPref = LanravoUserPreferences.instance(this);
            globalPref = LanravoPreferences.instance(this);
            mUser = mPref.getUser();
            if (aState == null) {
                checkUserState();
            }
        }
    }

    public void checkUserState() {
        if (!mPref.isLoggedIn() && globalPref.getGrant() != null) {

            GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    checkUserState();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }
            };
            final GeneralAlertDialog dialog = GeneralAlertDialog.
                    newInstance(null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
            GeneralAlertDialog.setListener(listener);
            GeneralAlertDialog.setShowCancelButton(false);
            GeneralAlertDialog.setShowOkButton(true);
            dialog.show(getSupportFragmentManager());

        } else {
            boolean isBackFromFtue = getIntent().getBooleanExtra(IS_BACK_FROM_FTUE, false);
            AccountAuthController controller = AccountAuthController.getInstance(this);
            if (controller.getLanravoAccounts().length != 0 && !globalPref.isSSOViewed()) {
                if (!isBackFromFtue && !mPref.isLoggedIn()) {
                    if (controller.getLanravoAccounts().length > 1) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.lanravo.SWITCH_USER", true);
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= 23) {
                            intent = AccountManager.newChooseAccountIntent(null, null, new String[]{LanravoAuthenticatorActivity.ACCOUNT_TYPE}, null, null, null, bundle);
                        } else {
                            intent = AccountManager.newChooseAccountIntent(null, null, new String[]{LanravoAuthenticatorActivity.ACCOUNT_TYPE}, false, null, null, null, bundle);
                        }
                        startActivityForResult(intent, AccountConstants.REQUEST_ACCOUNT_PICKER);
                    } else {
                        //login directly
                        Account acc = controller.getLanravoAccounts()[0];
                        util.login(acc.name, controller.getUserCredential(acc.name), new Runnable() {
                            @Override
                            public void run() {
                                launchHomeSSO();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                Timber.e("Welcome failed to login user");
                                setFragment(WelcomeFragment.newInstance(true));
                            }
                        }, true);

                    }
                } else {
                    setFragment(WelcomeFragment.newInstance(true));
                }
            } else {
                setFragment(new WelcomeFragment());
            }
        }
    }

    private void launchHomeSSO() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("LAUNCH_SSO", true);
        finishAffinity();
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            SingletonBus.INSTANCE.unregister(this);
            SingletonBus.INSTANCE.setPaused(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdProviderMoPub.onDestroy();
        mManager = null;
        ProgressModalDialog.dismiss(getSupportFragmentManager());
    }

    public MatchManager getManager() {
        return mManager;
    }

    private void setFragment(Fragment aFragment) {

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contents_container, aFragment, "SKZ_WELCOME_FRAGMENT")
                .addToBackStack("welcome")
                .commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        Fragment FTUEFrag = getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT");

        if(FTUEFrag != null) {
            View fragmentView = FTUEFrag.getView();
            if (fragmentView != null) {
                View backButton = fragmentView.findViewById(R.id.skz_ftue_back_btn);
                if (backButton.getVisibility() == View.GONE)
                    return;
            }
        }

        GameUtils.exitLanravo(this);
    }

    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog dialog = GeneralAlertDialog.
                newInstance(R.string.skz_password_reset_sent, false, true, false);
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AccountConstants.REQUEST_ACCOUNT_PICKER) {

            if (resultCode == RESULT_OK) {
                final String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                //Get the stored credential for the chosen account
                final String pwd = AccountAuthController.getInstance(this).getUserCredential(name);
                util.login(name, pwd, new Runnable() {
                    @Override
                    public void run() {
                        ProgressModalDialog.show(getSupportFragmentManager());
                        LoginUtil.launchSSOAfterSignIn(WelcomeActivity.this);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dlg = new AlertDialog.Builder(WelcomeActivity.this)
                                .setTitle(R.string.skz_sign_in_error_title)
                                .setMessage(R.string.skz_sign_in_error_prompt)
                                .setNegativeButton(R.string.skz_sign_in_error_forget, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        launchForgotPassword();
                                    }
                                })
                                .setPositiveButton(R.string.skz_sign_in_okay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setFragment(new SignInFragment());
                                    }
                                }).create();
                        dlg.show();
                    }
                }, true);

            } else {
                isResultCancelled = true;
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isResultCancelled) {
            isResultCancelled = false;
            setFragment(WelcomeFragment.newInstance(false));
        }
    }

    private void launchForgotPassword() {
        ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
        forgotLoginDialog.show(getSupportFragmentManager(), "forgot_login_dialog");

    }
}
