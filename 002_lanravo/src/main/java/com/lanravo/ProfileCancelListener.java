package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.ProfileActivity;
import com.lanravo.android.client.ui.ProfileActivity$5;

/**
 * Cancelling the progress dialog also cancels the pending profile request, so its callbacks do not
 * run after the user backs out.
 */
public final class ProfileCancelListener implements DialogInterface.OnCancelListener {
    private ProfileActivity$5 activityHolder;

    public ProfileCancelListener(ProfileActivity$5 holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activityHolder.this$0.getTaskManager().cancelRequest(ProfileActivity.getRequestId(this.activityHolder.this$0));
        // Dismiss failures are ignored; the dialog's window may already be gone.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
