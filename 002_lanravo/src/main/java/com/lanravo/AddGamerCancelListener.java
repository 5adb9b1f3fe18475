/*
 * Cancel callback for the add-gamer progress dialog: it cancels the request whose id the profile
 * screen holds in addRequestId, then dismisses the dialog.
 */
package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.ProfileActivity;

public final class AddGamerCancelListener implements DialogInterface.OnCancelListener {
    private ProfileActivity activityHolder;

    public AddGamerCancelListener(ProfileActivity holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activityHolder.getTaskManager().cancelRequest(this.activityHolder.addRequestId);
        // Dismiss failures are swallowed, so a dialog that is already gone cannot crash the cancel
        // path.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
