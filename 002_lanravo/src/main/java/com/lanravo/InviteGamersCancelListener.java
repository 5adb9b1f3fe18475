package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailMultiActivity$2;

/**
 * Cancelling the progress dialog cancels the request whose id was passed in as errorCode.
 */
public final class InviteGamersCancelListener implements DialogInterface.OnCancelListener {
    private GamersEmailMultiActivity$2 activityHolder;
    private int errorCode;

    public InviteGamersCancelListener(GamersEmailMultiActivity$2 holder, int errorCode) {
        this.activityHolder = holder;
        this.errorCode = errorCode;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // The stored int goes straight to cancelRequest, so it has to be the request id.
        this.activityHolder.this$0.getTaskManager().cancelRequest(this.errorCode);
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
