/*
 * Asks for an email or username and sends a password reset request. The send button calls the
 * static submitPasswordReset. It rejects empty input, shows a cancelable progress dialog and sends
 * a USER_FORGOT_PASSWORD request. On a successful response it shows a toast and closes the screen;
 * on an unsuccessful response or a failure it shows an error dialog. The typed text is saved and
 * restored through the instance state, and a configuration change rebuilds the views and
 * listeners.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravo.NetworkTasks;
import com.lanravo.ServerResponse;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordDialogActivity extends LanravoBaseActivity {

    private Button sendButton;
    private Button cancelButton;
    private EditText emailOrUsernameField;
    /**
     * The request ID of the current reset password request.
     */
    private int requestId;
    /**
     * Displayed when our reset password API request has not been completed yet.
     */
    private ProgressDialog progressDialog;

    @Override
    public final void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_forgot_password"));

        findViews();
        setUpListeners();
    }

    /**
     * Fetch all the root-level views, for quick access.
     */
    private void findViews() {
        // The view ids are looked up by name through the resource resolver, not through generated
        // R constants.
        final int sendResId = getResourceResolver().getViewId("lanravoForgotPasswordSendButton");
        final int cancelResId = getResourceResolver().getViewId("lanravoForgotPasswordCancelButton");
        final int emailResId = getResourceResolver().getViewId("lanravoForgotPasswordEmailOrUsername");

        sendButton = (Button) findViewById(sendResId);
        cancelButton = (Button) findViewById(cancelResId);
        emailOrUsernameField = (EditText) findViewById(emailResId);

    }

    /**
     * Once we reset all the root views, we need to reattach all the listeners.
     */
    private void setUpListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitPasswordReset(ForgotPasswordDialogActivity.this);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel closes the screen without sending anything.
                finish();
            }
        });
    }

    @Override
    public final void onConfigurationUpdated(final Configuration configuration) {
        super.onConfigurationUpdated(configuration);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_forgot_password"));

        findViews();
        setUpListeners();
    }

    @Override
    public final void onSave(final Bundle savedInstanceState) {
        super.onSave(savedInstanceState);
        // Only the typed text is saved; a pending request or progress dialog is not.
        savedInstanceState.putString("emailOrUsername", emailOrUsernameField.getText().toString());
    }

    @Override
    public final void onRestoreExtras(final Bundle savedInstanceState) {
        super.onRestoreExtras(savedInstanceState);
        // Relies on the views from onCreate2 already being bound; a missing key sets null text.
        emailOrUsernameField.setText(savedInstanceState.getString("emailOrUsername"));
    }

    public static void submitPasswordReset(final ForgotPasswordDialogActivity dialog) {
        final String emailOrUsername = dialog.emailOrUsernameField.getText().toString();

        // Only an exactly empty string is rejected, so input made of spaces is sent as typed.
        if (emailOrUsername.length() == 0) {
            dialog.emailOrUsernameField.setError(dialog.getString(dialog.getResourceResolver().getStringId("lanravo_forgot_password_error")));
            return;
        }

        final String message = dialog.getString(dialog.getResourceResolver().getStringId("lanravo_forgot_password_submitting"));
        // The dialog is stored on the instance so the network callbacks can reach it through
        // getProgressDialog.
        dialog.progressDialog = ProgressDialog.show(dialog, null, message);
        dialog.progressDialog.setCancelable(true);
        dialog.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                try {
                    dialogInterface.dismiss();
                } catch (final Exception ex) {
                    // ignored
                }

                // Unlike the login screen, cancelling here also cancels the pending reset request,
                // using the stored id.
                dialog.getTaskManager().cancelRequest(dialog.requestId);
            }
        });

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("emailOrUsername", emailOrUsername);
        // The format parameter asks for a JSON response.
        params.put("format", "json");

        // The id is stored before any callback can need it for cancelling.
        dialog.requestId = dialog.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_FORGOT_PASSWORD, new NetworkTasks.NetworkCallback() {
            @Override
            public void onResponse(final int responseCode, final ServerResponse response) {
                try {
                    // Dismissing can fail once the screen is gone, and that failure is ignored so
                    // the result is still handled.
                    dialog.getProgressDialog(dialog).dismiss();
                } catch (final Exception ex) {
                    // ignored
                }

                // Display the response message.
                if (response.success) {
                    // On success the screen closes right after the toast.
                    Toast.makeText(dialog, dialog.getString(dialog.getResourceResolver().getStringId("lanravo_forgot_password_success")), Toast.LENGTH_SHORT).show();
                    dialog.finish();
                } else {
                    // An unsuccessful response shows the server's own message together with the
                    // response code.
                    dialog.showErrorDialog(responseCode, response.message);
                }
            }

            @Override
            public void onFailure(final int responseCode, final String message) {
                try {
                    dialog.getProgressDialog(dialog).dismiss();
                } catch (final Exception ex) {
                    // ignored
                }

                // A transport failure is shown through the same error dialog as an unsuccessful
                // response.
                dialog.showErrorDialog(responseCode, message);
            }

            @Override
            public void onResult(final ServerResponse response) {
            }
        }, params);
    }

    public static int getRequestId(ForgotPasswordDialogActivity forgotPasswordDialogActivity) {
        // This gives code outside the instance the id of the pending reset request.
        return forgotPasswordDialogActivity.requestId;
    }

    public static ProgressDialog getProgressDialog(ForgotPasswordDialogActivity forgotPasswordDialogActivity) {
        return forgotPasswordDialogActivity.progressDialog;
    }
}
