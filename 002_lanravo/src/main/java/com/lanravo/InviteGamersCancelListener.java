package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailMultiActivity;

/**
 * Cancelling the progress dialog cancels the request whose id was passed in as errorCode.
 */
public final class InviteGamersCancelListener implements DialogInterface.OnCancelListener {
    private GamersEmailMultiActivity activityHolder;
    private int errorCode;

    public InviteGamersCancelListener(GamersEmailMultiActivity holder, int errorCode) {
        this.activityHolder = holder;
        this.errorCode = errorCode;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // The stored int goes straight to cancelRequest, so it has to be the request id.
        this.activityHolder.getTaskManager().cancelRequest(this.errorCode);
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
