/*
 * Runs the account sign-up screen: it validates the email and password fields, sends a sign-up
 * request, logs the user in from the response and moves on to TournamentInfoActivity. The create
 * button's click handler drives the flow. It checks connectivity, disables the button, calls
 * validateInputs, shows a progress dialog, then calls createAccount, whose callback dismisses the
 * dialog and re-enables the button on every result path. Field help text is shown through
 * showFieldHelp, which the listeners from attachFieldListeners call. The initialized flag makes
 * the first such call only arm the help. The request id is kept in pendingRequest so onDestroy2
 * can cancel it.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.NetworkTasks;
import com.lanravo.FieldValidator;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.AuthStore;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateAccountActivity extends LanravoBaseActivity {
    private View createButton;
    private EditText emailField;
    private EditText passwordField;
    private TextView tosText;
    private TextView helpHeader;

    /**
     * Text carried over from the old views when the layout is rebuilt; null on first creation.
     */
    private String savedEmail;
    private String savedPassword;

    /**
     * Starts as "" in onCreate2 and is compared against the help string key in showFieldHelp.
     */
    private String lastHelpKey;
    /**
     * False until the first help event has been swallowed; reset only in onCreate2, so a
     * configuration change does not swallow another event.
     */
    private boolean initialized;

    private ProgressDialog progressDialog;
    /**
     * Id returned by the task manager's sendRequest; stays 0 until the create button has sent a
     * request.
     */
    private int pendingRequest;

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Complete a pending action if one was stored
        try {
            // Any exception while reading or completing the stored pending action is swallowed, so
            // the screen still opens.
            String pendingAction = getResourceResolver().getConfig().getTapjoyCreateAccountId();
            if (pendingAction != null && pendingAction.length() > 0)
                AuthStore.completeTapjoyAction(pendingAction);
        } catch (Exception e) {
            // Disregard
        }

        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_create_account"));
        viewHelper.hideMenu();
        initialized = false;
        lastHelpKey = "";
        findViews();
        setupViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public final void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);
        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_create_account"));
        viewHelper.hideMenu();
        // These reads must come before findViews, while the fields still point at the old views
        // that hold the user's text; the new layout's fields would be empty.
        savedEmail = emailField.getText().toString();
        savedPassword = passwordField.getText().toString();
        findViews();
        setupViews();
    }

    @Override
    public final void onDestroy2() {
        super.onDestroy2();
        // Cancel existing requests if they were open
        taskManager.cancelRequest(pendingRequest);
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        return super.handleMenuItem(item);
    }

    private void findViews() {
        emailField = (EditText) findViewByName("lanravoEmail");
        passwordField = (EditText) findViewByName("lanravoPassword");
        tosText = (TextView) findViewByName("lanravoToSText");
        createButton = findViewByName("lanravoCreateAccount");
        helpHeader = (TextView) findViewByName("lanravoHeaderHelp");
    }

    public final void hideHelpHeader() {
        helpHeader.setVisibility(View.GONE);
    }

    /**
     * Gives the field four listeners that all lead to showFieldHelp with the same key, so
     * clicking, focusing, typing or an editor action each show that field's help.
     */
    private void attachFieldListeners(EditText field, final String key) {
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFieldHelp(CreateAccountActivity.this, key);
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action hides the header and returns before any help is shown; every
                // other action marks the screen initialized first, so its help is not swallowed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideHelpHeader();
                    return false;
                } else {
                    setInitialized(CreateAccountActivity.this, true);
                }
                showFieldHelp(CreateAccountActivity.this, key);
                return false;
            }
        });
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus shows help; losing focus leaves the header as it is.
                if (hasFocus)
                    showFieldHelp(CreateAccountActivity.this, key);
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFieldHelp(CreateAccountActivity.this, key);
            }
        });
    }

    private void setupViews() {
        // Display the email if it was previously entered
        emailField.setText(savedEmail);
        passwordField.setText(savedPassword);
        passwordField.setTypeface(romanTypeface);
        // The transformation is set after the typeface so the password stays masked.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        final CreateAccountActivity activity = this;

        tosText.setText(Html.fromHtml(getString(getResourceResolver().getStringId(
                "lanravo_i11_create_account_tos"))));

        tosText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open the terms of service
                activity.startActivity(new Intent(activity, TermsOfServiceDialogActivity.class));
            }
        });

        // Add a listener to the create button to start the registration flow
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Registration requires network access
                if (!getResourceResolver().getHardwareModule().isConnected()) {
                    LanravoDialogActivity.showDialog(activity, "lanravo_network_required_title", "lanravo_network_required_message");
                    return;
                }
                // Disabled to stop repeated submits; every later exit re-enables it, whether
                // validation fails or the callback returns.
                v.setEnabled(false);

                // Log the submit attempt
                Analytics.trackEvent(getResourceResolver(), activity, "Create Account Submit", null);

                // Get the inputs from the text fields
                String email = getEmailField(activity).getText().toString();
                String password = getPasswordField(activity).getText().toString();

                // Stop here if fields were invalid
                if (!validateInputs(activity, email, password)) {
                    // Validation failures are logged with one fixed reason, whichever field
                    // failed.
                    HashMap<String, String> props = new HashMap<>();
                    props.put("Failure Reason", "Blank Email and/or Password");
                    Analytics.trackEvent(getResourceResolver(), activity, "Create Account Failed", props);
                    v.setEnabled(true);
                    return;
                }

                // Show a progress dialog while waiting for the server to respond
                setProgressDialog(activity, ProgressDialog.show(activity, null,
                        activity.getString(getResourceResolver().getStringId("lanravo_create_account_loading"))));
                // Not cancelable, so the dialog stays until the callback dismisses it.
                getProgressDialog(activity).setCancelable(false);

                // Send the request to create an account
                setPendingRequest(activity, createAccount(activity, activity, email, password));
            }
        });

        attachFieldListeners(emailField, "lanravo_create_account_email_help");
        attachFieldListeners(passwordField, "lanravo_create_account_password_help");
    }

    public static void showFieldHelp(CreateAccountActivity activity, String key) {
        // Skip showing the help text on initial startup
        if (!activity.initialized) {
            // The first call only arms the flag and shows nothing; every later call shows the
            // header.
            activity.initialized = true;
            return;
        }
        // Only update the view if the help is different
        if (activity.lastHelpKey != key) {
            // The key is a string resource name that is resolved to its id and then to its text.
            String help = activity.getString(activity.getResourceResolver().getStringId(key));
            activity.helpHeader.setText(help);
        }
        activity.helpHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is always set to true and the call always returns true, whatever value is passed
     * in.
     */
    public static boolean setInitialized(CreateAccountActivity activity, boolean initialized) {
        activity.initialized = true;
        return true;
    }

    public static EditText getEmailField(CreateAccountActivity activity) {
        return activity.emailField;
    }

    public static EditText getPasswordField(CreateAccountActivity activity) {
        return activity.passwordField;
    }

    /**
     * The email is checked first; if it fails, its field gets focus and an error and the method
     * returns false without checking the password.
     */
    public static boolean validateInputs(CreateAccountActivity activity, String email, String password) {
        FieldValidator validator = new FieldValidator(email);
        FieldValidator passwordvalidator = new FieldValidator(password);

        // Check if the email is invalid
        validator.required = true;
        if (!validator.isValid()) {
            activity.emailField.requestFocus();
            activity.emailField.setError(activity.getResources().getString(activity.getResourceResolver().getStringId("lanravo_error_field_empty"), "Email"));
            return false;
        }
        passwordvalidator.required = true;
        if (!passwordvalidator.isValid()) {
            activity.passwordField.requestFocus();
            activity.passwordField.setError(activity.getResources().getString(activity.getResourceResolver().getStringId("lanravo_error_field_empty"), "Password"));
            return false;
        }

        return true;
    }

    public static ProgressDialog getProgressDialog(CreateAccountActivity activity) {
        return activity.progressDialog;
    }

    public static ProgressDialog setProgressDialog(CreateAccountActivity activity, ProgressDialog dialog) {
        activity.progressDialog = dialog;
        return activity.progressDialog;
    }

    public static int setPendingRequest(CreateAccountActivity activity, int requestId) {
        activity.pendingRequest = requestId;
        return activity.pendingRequest;
    }

    public static int createAccount(final CreateAccountActivity activity, final Context context, String email,
            String password) {
        final Map<String, Object> args = new HashMap<>();
        args.put("email", email);
        args.put("password", password);
        args.put("format", "json");

        if (LanravoPreferences.getInstance(activity.getApplicationContext()).getBoolean("GCM_REGISTERED", false)) {
            args.put("notificationService", "gcm");
            args.put("notificationToken", LanravoPreferences.getInstance(activity.getApplicationContext()).getString("GCM_TOKEN", ""));
        }

        final Map<String, String> trackingParams = new HashMap<>();

        // Each pattern matches when at least one character of its class appears anywhere in the
        // password. For example, "Abc12!" gives length 6 and true for all four, while "abc" gives
        // true only for lowercase.
        boolean containsUppercase = password.matches(".*?[A-Z]+.*");
        boolean containsLowercase = password.matches(".*?[a-z]+.*");
        boolean containsNumber = password.matches(".*?[0-9]+.*");
        boolean containsSpecial = password.matches(".*?[^0-9A-Za-z]+.*");

        // Only the password's length and character classes go into the analytics parameters; the
        // password itself goes only into the request args.
        trackingParams.put("Password Length", String.valueOf(password.length()));
        trackingParams.put("Password Contains Lowercase", String.valueOf(containsLowercase));
        trackingParams.put("Password Contains Uppercase", String.valueOf(containsUppercase));
        trackingParams.put("Password Contains Numbers", String.valueOf(containsNumber));
        trackingParams.put("Password Contains Specials", String.valueOf(containsSpecial));

        // Perform the registration task and handle the result
        Analytics.trackEvent(activity.getResourceResolver(), activity, "Create Account Submitted", trackingParams);

        // The returned request id is what the click handler stores through setPendingRequest.
        return activity.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_SIGN_UP,
                new NetworkTasks.NetworkCallback() {
                    @Override
                    public void onResult(ServerResponse result) {
                    }
                    @Override
                    public void onResponse(int statusCode, ServerResponse response) {
                        // On success the progress dialog is dismissed and the button re-enabled
                        // before the flow moves on to TournamentInfoActivity.
                        if (response.success) {
                            Analytics.trackEvent(activity.getResourceResolver(), activity, "Create Account Success", trackingParams);

                            // Log the user in as soon as their account is created
                            JSONObject data = (JSONObject) response.result;
                            // The user object in the response is saved locally and then passed to
                            // Analytics.login with the auth token, which defaults to "" when
                            // missing.
                            JSONObject user = Analytics.getJSONObject(data, "user");
                            LanravoUser lanravoUser = new LanravoUser(user);
                            lanravoUser.save(activity);

                            boolean cashEnabled = Analytics.getBoolean(data, "cashEnabled", false);
                            activity.getResourceResolver().getDeprecatedData().put("CASH_ENABLED", cashEnabled);

                            JSONObject signUpOffer = Analytics.getJSONObject(data, "signupOffer");
                            double cashBonus = 0;
                            double zBonus = 0;

                            // The cash bonus is read only when the offer exists and cash is
                            // enabled, while zBonus needs only the offer; it is read as an int and
                            // widened to double. For example, an offer of cashBonus 5 and zBonus
                            // 100 with cash disabled gives 0.0 and 100.0.
                            if (signUpOffer != null) {
                                if (cashEnabled)
                                    cashBonus = Analytics.getDouble(signUpOffer, "cashBonus", 0);
                                zBonus = Analytics.getInt(signUpOffer, "zBonus", 0);
                            }

                            Analytics.login(lanravoUser, Analytics.getString(data, "authToken", ""), true, activity.getResourceResolver(), activity);

                            try {
                                getProgressDialog(activity).dismiss();
                            } catch (Exception e) {
                                // Disregard
                            }
                            getCreateButton(activity).setEnabled(true);

                            Intent startTournament = new Intent(activity, TournamentInfoActivity.class);
                            startTournament.putExtra("intentFromCreateAccount", true);
                            startTournament.putExtra("signupCashBonus", cashBonus);
                            startTournament.putExtra("signupZBonus", zBonus);
                            activity.startActivity(startTournament);
                            // Returning here skips the failure handling below.
                            return;
                        }
                        try {
                            getProgressDialog(activity).dismiss();
                        } catch (Exception e) {
                            // Disregard
                        }
                        getCreateButton(activity).setEnabled(true);

                        String resultStr = "";

                        // Show the error on the matching field or in a dialog
                        if (response.status == 42) {
                            resultStr = "Email Already In Use";
                            getEmailField(activity).requestFocus();
                            getEmailField(activity).setError(response.message);
                        } else if (response.status == 47) {
                            resultStr = "Password Not Complex Enough";
                            getPasswordField(activity).requestFocus();
                            getPasswordField(activity).setError(response.message);
                        } else if (response.status == 4003) {
                            resultStr = "Password Cannot Be Blank";
                            getPasswordField(activity).requestFocus();
                            getPasswordField(activity).setError(response.message);
                        } else if (response.status == 4002) {
                            resultStr = "Email Not Valid";
                            getEmailField(activity).requestFocus();
                            getEmailField(activity).setError(response.message);
                        } else {
                            resultStr = "Unknown: " + String.valueOf(response.status);
                            LanravoDialogActivity.showErrorDialog(activity, response.status, response.message);
                        }

                        // The failure reason is added to the same map that was logged at submit,
                        // so the failure event also carries the password traits.
                        trackingParams.put("Failure Reason", resultStr);
                        Analytics.trackEvent(activity.getResourceResolver(), activity, "Create Account Failed", trackingParams);
                    }
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        // This path is for requests that got no server response, so the reason is
                        // recorded as a network error rather than a status.
                        trackingParams.put("Failure Reason", "Network Error");
                        Analytics.trackEvent(activity.getResourceResolver(), activity, "Create Account Failed", trackingParams);
                        try {
                            getProgressDialog(activity).dismiss();
                        } catch (Exception e) {
                            // Disregard
                        }
                        getCreateButton(activity).setEnabled(true);
                        // 2030 is the status code for a missing location, and in that case a
                        // location settings choice is offered.
                        if (statusCode == 2030) {
                            LanravoDialogActivity.showDialogWithButtons(activity, 2030, "lanravo_location_settings_title", "lanravo_location_msg", "lanravo_location_settings", "lanravo_cancel");
                        } else {
                            LanravoDialogActivity.showErrorDialog(activity, statusCode, errorMessage);
                        }
                    }
                }, args);
    }

    public static View getCreateButton(CreateAccountActivity activity) {
        return activity.createButton;
    }
}
