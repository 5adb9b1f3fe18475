/*
 * Runs on the remove-gamer request's failure message. It closes the progress dialog, then builds
 * and shows an error dialog from the message text. Unlike the invite failure handler, it logs no
 * analytics event and ignores msg.what.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.ProfileActivity;

/**
 * Failure callback for the remove-gamer request: dismisses progress and shows msg.obj as an error.
 */
public final class RemoveGamerFailureHandler implements Handler.Callback {
    private ProfileActivity activityHolder;
    private ProgressDialog progressDialog;

    public RemoveGamerFailureHandler(ProfileActivity holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // Dismiss failures are swallowed so the error dialog still appears.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        Analytics.createErrorDialog(this.activityHolder, msg.obj.toString()).show();
        return true;
    }
}
