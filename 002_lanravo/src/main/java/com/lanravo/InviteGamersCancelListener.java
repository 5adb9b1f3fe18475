/*
 * Cancel callback for the invite-gamers progress dialog that ties cancellation to the request id
 * captured at construction, not to a value read from the activity later, then dismisses the
 * dialog.
 */
package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailMultiActivity;

/**
 * Cancelling the progress dialog cancels the request whose id was passed in as requestId.
 */
public final class InviteGamersCancelListener implements DialogInterface.OnCancelListener {
    private GamersEmailMultiActivity activityHolder;
    private int requestId;

    public InviteGamersCancelListener(GamersEmailMultiActivity holder, int requestId) {
        this.activityHolder = holder;
        this.requestId = requestId;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activityHolder.getTaskManager().cancelRequest(this.requestId);
        // Any exception from dismiss is ignored, so the cancel still completes if the dialog is
        // already detached.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
