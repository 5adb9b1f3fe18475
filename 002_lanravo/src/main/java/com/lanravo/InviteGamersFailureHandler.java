package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersEmailMultiActivity$2;
import com.lanravo.android.client.ui.LanravoDialogActivity;

/**
 * Failure callback for an invite: tracks the failure, dismisses progress and shows an error
 * dialog.
 */
public final class InviteGamersFailureHandler implements Handler.Callback {
    private GamersEmailMultiActivity$2 activityHolder;
    private ProgressDialog progressDialog;

    public InviteGamersFailureHandler(GamersEmailMultiActivity$2 holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        Analytics.trackEvent(this.activityHolder.this$0.getResourceResolver(), this.activityHolder.this$0, "Invite Gamers Failed", null);
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // msg.what carries the error code and msg.obj the text; a null obj throws here.
        LanravoDialogActivity.showErrorDialog(this.activityHolder.this$0, msg.what, msg.obj.toString());
        return true;
    }
}
