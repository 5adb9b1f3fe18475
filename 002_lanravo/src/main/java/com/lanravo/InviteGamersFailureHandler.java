/*
 * Failure callback for the invite-gamers request: it logs an analytics event, closes the progress
 * dialog, then shows an error screen built from the message code and text.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersEmailMultiActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;

public final class InviteGamersFailureHandler implements Handler.Callback {
    private GamersEmailMultiActivity activityHolder;
    private ProgressDialog progressDialog;

    public InviteGamersFailureHandler(GamersEmailMultiActivity holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        Analytics.trackEvent(this.activityHolder.getResourceResolver(), this.activityHolder, "Invite Gamers Failed", null);
        // Dismiss errors are ignored so the error display still runs.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // msg.what carries the error code and msg.obj the text; obj must be non-null because
        // toString is called on it.
        LanravoDialogActivity.showErrorDialog(this.activityHolder, msg.what, msg.obj.toString());
        return true;
    }
}
