/*
 * Shows a screen whose one button asks the server to send a verification email. The click calls
 * the static sendVerificationEmail, which puts up a progress dialog, logs an analytics event and
 * sends the request through the activity's task manager. The callback then dismisses the dialog
 * and either shows a success toast and closes the screen or shows an error dialog.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanravo.ServerResponse;
import com.lanravo.NetworkTasks;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public class VerificationRequiredActivity extends LanravoBaseActivity {
    private static String TAG = VerificationRequiredActivity.class.getName();

    private Button sendButton;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_verification_required"));
        sendButton = (Button) findViewByName("lanravoSendButton");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationRequiredActivity.sendVerificationEmail(VerificationRequiredActivity.this);
            }
        });
    }

    /**
     * Static, and takes the activity as a parameter, so the anonymous callback reaches the dialog,
     * the resources and finish() through the captured activity rather than through an enclosing
     * instance.
     */
    public static void sendVerificationEmail(final VerificationRequiredActivity activity) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null,
                activity.getString(activity.getResourceResolver()
                        .getStringId("lanravo_verification_required_sending")));

        Analytics.trackEvent(activity.getResourceResolver(), activity, "Send Verification Email", null);

        // The request carries no parameters; the map is passed empty.
        Map<String, Object> params = new HashMap<String, Object>();
        activity.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_SEND_EMAIL_VERIFICATION,
                new NetworkTasks.NetworkCallback() {
            @Override
            public void onResponse(int statusCode, ServerResponse response) {
                if (response.success) {
                    // Exceptions from dismissing the dialog are swallowed so that the toast and
                    // finish() below still run.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}

                    Toast.makeText(activity,
                            activity.getString(activity.getResourceResolver()
                                    .getStringId("lanravo_verification_required_success")),
                            Toast.LENGTH_SHORT)
                            .show();

                    activity.finish();
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}

                    // An unsuccessful reply shows the status and message carried in the
                    // ServerResponse; the screen stays open so the user can press send again.
                    activity.showErrorDialog(response.status, response.message);
                }
            }

            @Override
            public void onResult(ServerResponse response) {}

            @Override
            public void onFailure(int statusCode, String message) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {}

                // onFailure gets no ServerResponse, so the error dialog uses the callback's own
                // status code and message; the screen stays open here too.
                activity.showErrorDialog(statusCode, message);
            }
        }, params);
    }
}
