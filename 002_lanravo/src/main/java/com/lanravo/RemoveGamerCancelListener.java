/*
 * Cancel callback for the remove-gamer progress dialog: it cancels the request whose id the
 * profile screen holds in removeRequestId, then dismisses the dialog.
 */
package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.ProfileActivity;

public final class RemoveGamerCancelListener implements DialogInterface.OnCancelListener {
    private ProfileActivity activityHolder;

    public RemoveGamerCancelListener(ProfileActivity holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // The id is read at cancel time, so the activity must already hold the queued request's
        // id.
        this.activityHolder.getTaskManager().cancelRequest(this.activityHolder.removeRequestId);
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
