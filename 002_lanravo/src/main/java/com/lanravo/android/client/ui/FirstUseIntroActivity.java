/*
 * Serves as the first-use landing screen, where the user can open account creation, log in with a
 * username, password and remember-me box, or open the info screen. onCreate2 opens the tournament
 * screen if a session already exists, opens the more-info screen once on the first launch with
 * Lanravo enabled, and then builds the layout through findViews and setUpListeners.
 * onConfigurationUpdated rebuilds the layout the same way and carries the typed credentials over.
 * The static attemptLogin checks the fields, shows a cancelable progress dialog and sends a
 * USER_LOGIN request. Its callbacks dismiss that dialog and either show an error or store the
 * session and open the tournament screen. onStop2 cancels any pending login, and an "exit" extra
 * sends the user back to the host game.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.AlphaAnimator;
import com.lanravo.CurrencyFormatter;
import com.lanravo.JsonResponseListener;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.Lanravo;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public class FirstUseIntroActivity extends LanravoBaseActivity {

    private View introCompeteBar;
    private View introWinPrizesBar;
    private View createAccountButton;
    private EditText usernameField;
    private EditText passwordField;
    private TextView loginButton;
    private View rememberMeBar;
    private CheckBox rememberMeCheckBox;
    private View whatIsButton;
    /**
     * The request ID of the current login request.
     */
    private int loginRequestId;
    /**
     * The progress dialog displayed when we're logging in.
     */
    private ProgressDialog loginProgressDialog;
    /**
     * The animator that pulses the create account button.
     */
    private AlphaAnimator pulseAnimator;

    @Override
    public final void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        // Crash reporting starts here and is stopped in onBackPressed when control goes back to
        // the game's launch activity.
        Analytics.startCrashReporting();

        if (getIntent().getBooleanExtra("exit", false)) {
            // onBackPressed finishes the screen, but the rest of onCreate2 still runs and sets up
            // the layout.
            onBackPressed();
        } else if (Analytics.isLoggedIn(getResourceResolver(), this)) { // Start competing if we're actually already logged in
            // startActivity does not finish this screen, so the layout below is still built behind
            // the tournament screen.
            startActivity(new Intent(this, TournamentInfoActivity.class));
        }

        // if it's the users first time then direct them to 'learn more'
        LanravoPreferences prefs = LanravoPreferences.getInstance(this);
        // The flag is cleared before the info screen opens, so it shows only on the first launch
        // with Lanravo enabled.
        boolean firstTime = prefs.getBoolean("LANRAVO_FIRST_USE", true);
        // Both conditions are needed: while Lanravo is disabled, the first-use flag stays set.
        if (Lanravo.isLanravoEnabled(this) && firstTime) {
            LanravoPreferences.getInstance(this).putBoolean("LANRAVO_FIRST_USE", false);
            startActivity(new Intent(this, FirstUseMoreInfoActivity.class));
        }

        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_first_use_intro"));
        viewHelper.hideMenu();

        findViews();
        setUpListeners();
    }

    @Override
    public void onBackPressed() {
        // The check makes a second call, for example from a repeated "exit" intent, do nothing
        // once the screen is already finishing.
        if (!this.isFinishing()) {
            // redirect user back to game
            final PackageManager pm = getPackageManager();
            // This asks for the launch intent of the host app's own package, and the result can be
            // null.
            final Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {

                try {
                    this.finish();
                    // CLEAR_TOP with SINGLE_TOP returns to an existing instance of the game's
                    // launch activity and removes what is above it, instead of stacking a new
                    // copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                } catch (Exception e) {
                    // ignored
                }

                Analytics.stopCrashReporting();
                return;
            }

            // Without a launch intent the screen only finishes, and crash reporting is left
            // running.
            this.finish();
        }
    }

    @Override
    public final void onStart2() {
        super.onStart2();
        // The animator exists by now because onCreate2 runs setUpListeners, which creates it,
        // before start.
        pulseAnimator.start();
        viewHelper.hideMenu();

        // Fill in the fields with default values.
        LanravoPreferences prefs = LanravoPreferences.getInstance(this);
        // An empty stored USER_ID leaves the username field as it is.
        final String name = prefs.getString("USER_ID", "");

        if (CurrencyFormatter.isNotEmpty(name)) {
            usernameField.setText(name);
        }
    }

    @Override
    public final void onConfigurationUpdated(final Configuration configuration) {
        super.onConfigurationUpdated(configuration);
        // The typed text is read before setContentView replaces the views, because findViews then
        // binds new, empty fields.
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();

        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_first_use_intro"));
        viewHelper.hideMenu();

        findViews();
        setUpListeners();

        usernameField.setText(username);
        passwordField.setText(password);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Updating the intent makes later getIntent calls return this one rather than the intent
        // that created the screen.
        setIntent(intent);

        if (intent.getBooleanExtra("exit", false)) {
            onBackPressed();
        }
    }

    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        // Exit only finishes this screen, unlike back, which also relaunches the game.
        if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuExit")) {
            finish();
            return true;
        }

        return super.handleMenuItem(item);
    }

    @Override
    public final void onStop2() {
        super.onStop2();
        // The pulse runs only while the screen is started and resumes in onStart2.
        pulseAnimator.stop();
        // Cancels any login still in flight so its callbacks don't run against a stopped screen.
        taskManager.cancelRequest(loginRequestId);

        try {
            // Dismissing is skipped when no login has shown a dialog yet or when it is already
            // hidden.
            if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
                loginProgressDialog.dismiss();
            }
        } catch (final Exception ex) {
            // The activity is probably destroyed, just ignore this...
        }
    }

    @Override
    public final void onDestroy2() {
        super.onDestroy2();
    }

    /**
     * Fetch all the root-level views, for quick access.
     */
    private void findViews() {
        introCompeteBar = findViewByName("lanravoIntroCompeteBar");
        introWinPrizesBar = findViewByName("lanravoIntroWinPrizesBar");
        createAccountButton = findViewByName("lanravoFirstUseIntroCreateAccount");
        usernameField = (EditText) findViewByName("lanravoFirstUseIntroUsername");
        passwordField = (EditText) findViewByName("lanravoFirstUseIntroPassword");
        loginButton = (TextView) findViewByName("lanravoFirstUseIntroLogin");
        rememberMeBar = findViewByName("lanravoFirstUseIntroRememberMeBar");
        rememberMeCheckBox = (CheckBox) findViewByName("lanravoFirstUseIntroRememberMe");
        whatIsButton = findViewByName("lanravo_ab_what_is");
    }

    /**
     * Once we reset all the root views, we need to reattach all the listeners.
     */
    private void setUpListeners() {
        final FirstUseIntroActivity activity = this;
        // One listener opens account creation for both intro bars and the create-account button.
        final View.OnClickListener createAccountListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(FirstUseIntroActivity.this, CreateAccountActivity.class));
            }
        };

        // The animator is created only once per activity instance, so rebuilding the layout after
        // a configuration change keeps the first one.
        if (pulseAnimator == null) {
            // It fades the button's alpha from 1 to 0.8 and back to 1 over 1500 ms, and repeats.
            pulseAnimator = AlphaAnimator.create(createAccountButton, "alpha", new float[]{1.f, 0.8f, 1.f});
            pulseAnimator.setDuration(1500);
            // -1 repeats forever
            pulseAnimator.setRepeatCount(-1);
        }

        introCompeteBar.setOnClickListener(createAccountListener);
        introWinPrizesBar.setOnClickListener(createAccountListener);
        createAccountButton.setOnClickListener(createAccountListener);
        passwordField.setTypeface(getTypeface("HELVETICA_LIGHT"));
        // The typeface is set on the password field first, and the transformation then masks what
        // is typed.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // The stored preference sets the box, and the box starts checked when nothing has been
        // saved.
        rememberMeCheckBox.setChecked(LanravoPreferences.getInstance(this).getBoolean("REMEMBERED_PRECHECK", true));
        rememberMeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping anywhere on the bar toggles the checkbox, not only the box itself.
                getRememberMeCheckBox(FirstUseIntroActivity.this).toggle();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The checkbox state is saved before the login is sent, so the next time this
                // screen is built the box starts the same way.
                LanravoPreferences.getInstance(activity).putBoolean("REMEMBERED_PRECHECK", getRememberMeCheckBox(FirstUseIntroActivity.this).isChecked());

                attemptLogin(FirstUseIntroActivity.this, false);
            }
        });

        whatIsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstUseIntroActivity.this, FirstUseMoreInfoActivity.class));
            }
        });
    }

    public static CheckBox getRememberMeCheckBox(FirstUseIntroActivity firstUseIntroActivity) {
        return firstUseIntroActivity.rememberMeCheckBox;
    }

    public static void attemptLogin(final FirstUseIntroActivity firstUseIntroActivity, final boolean isAutoDebugLogin) {
        // automaticLogin is fixed at false, so an empty field always stops the login with an error
        // on that field.
        final boolean automaticLogin = false;
        final FirstUseIntroActivity activity = firstUseIntroActivity;
        final Map<String, String> analyticsParams = new HashMap<String, String>();
        analyticsParams.put("Automatic Login", Boolean.toString(automaticLogin));
        // The same analytics map goes with the submit event and with the later failure or success
        // event.
        analyticsParams.put("Remember Me Checkbox", Boolean.toString(activity.rememberMeCheckBox.isChecked()));

        // Without a connection, no validation runs and only the network-required dialog is shown.
        if (activity.getResourceResolver().getHardwareModule().isConnected()) {
            // Validate various fields
            String username = activity.usernameField.getText().toString();
            if (username == null || username.length() == 0) {
                if (!automaticLogin) {
                    activity.usernameField.requestFocus();
                    activity.usernameField.setError(activity.getResources().getString(activity.getResourceResolver().getStringId("lanravo_login_no_username")));
                    return;
                }
            }

            String password = activity.passwordField.getText().toString();
            if (password == null || password.length() == 0) {
                if (!automaticLogin) {
                    activity.passwordField.requestFocus();
                    activity.passwordField.setError(activity.getResources().getString(activity.getResourceResolver().getStringId("lanravo_login_no_password")));
                    return;
                }
            }

            final String doUsername = username;
            final String doPassword = password;
            final boolean doRememberMe = activity.rememberMeCheckBox.isChecked();

            final String message = activity.getString(activity.getResourceResolver().getStringId("lanravo_logging_in"));
            // The reference is kept so onStop2 and both callbacks can dismiss the dialog.
            activity.loginProgressDialog = ProgressDialog.show(activity, null, message);
            // Cancelling just hides the dialog; the request itself stays in flight until the
            // screen stops.
            activity.loginProgressDialog.setCancelable(true);
            activity.loginProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", doUsername);
            params.put("password", doPassword);
            params.put("rememberMe", doRememberMe);
            params.put("gameId", activity.getResourceResolver().getConfig().getGameId());
            // Do a GCM check.
            if (LanravoPreferences.getInstance(activity.getApplicationContext()).getBoolean("GCM_REGISTERED", false)) {
                params.put("notificationService", "gcm");
                params.put("notificationToken", LanravoPreferences.getInstance(activity.getApplicationContext()).getString("GCM_TOKEN", ""));
            }

            // Track the submission.
            Analytics.trackEvent(activity.getResourceResolver(), activity, "Login Submit", analyticsParams);

            final FirstUseIntroActivity loginActivity = activity;
            // The returned id is kept so onStop2 can cancel this request.
            activity.loginRequestId = firstUseIntroActivity.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_LOGIN, new JsonResponseListener() {
                @Override
                public void onResult(final ServerResponse response) {
                }

                @Override
                public void onError(final int requestId, final String message) {
                    try {
                        // The dialog may already be gone after onStop2, so failures to dismiss it
                        // are ignored.
                        loginActivity.loginProgressDialog.dismiss();
                    } catch (final Exception ex) {
                        // ignored
                    }

                    Analytics.trackEvent(loginActivity.getResourceResolver(), loginActivity, "Login Failed", analyticsParams);

                    // The value passed as requestId is compared with 2030 and 141 to choose
                    // between the location-settings dialog, the login error screen and a generic
                    // error dialog.
                    if (requestId == 2030) {
                        LanravoDialogActivity.showDialogWithButtons(loginActivity, 2030, "lanravo_location_settings_title", "lanravo_location_msg", "lanravo_location_settings", "lanravo_cancel");
                    } else if (requestId == 141) {
                        final Intent errorIntent = new Intent(loginActivity, LoginErrorDialogActivity.class);
                        loginActivity.startActivity(errorIntent);
                    } else {
                        LanravoDialogActivity.showErrorDialog(loginActivity, requestId, message);
                    }
                }

                @Override
                public void onSessionReady(final LanravoUser user, final String sessionToken, final boolean isDepositEnabled) {
                    try {
                        loginActivity.loginProgressDialog.dismiss();
                    } catch (final Exception ex) {
                        // This will happen if we navigate away from this page before getting
                        // the result, since the dialog is only visible on this page.
                    }

                    Analytics.trackEvent(loginActivity.getResourceResolver(), loginActivity, "Login Success", analyticsParams);
                    // Setup various user structures and move onto the activity.
                    loginActivity.getPasswordField(loginActivity).setText(null);

                    // The deposit-enabled flag from the session goes into the shared data before
                    // Analytics.login and the tournament screen run.
                    loginActivity.getResourceResolver().getDeprecatedData().put("CASH_ENABLED", isDepositEnabled);
                    Analytics.login(user, sessionToken, doRememberMe, loginActivity.getResourceResolver(), loginActivity);
                    loginActivity.startActivity(new Intent(loginActivity, TournamentInfoActivity.class));
                }
            }, params);
        } else {
            // Pop up a dialog, no network connection detected
            LanravoDialogActivity.showDialog(activity, "lanravo_network_required_title", "lanravo_network_required_message");
        }
    }

    public static ProgressDialog getLoginProgressDialog(FirstUseIntroActivity firstUseIntroActivity) {
        // This gives static code such as attemptLogin's callbacks access to the instance's
        // progress dialog.
        return firstUseIntroActivity.loginProgressDialog;
    }

    public static EditText getPasswordField(FirstUseIntroActivity firstUseIntroActivity) {
        return firstUseIntroActivity.passwordField;
    }
}
