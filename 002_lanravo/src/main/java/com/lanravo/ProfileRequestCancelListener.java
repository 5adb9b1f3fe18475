package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.ProfileActivity;
import com.lanravo.android.client.ui.ProfileActivity$6;

/**
 * Cancelling the progress dialog cancels the pending remove request by its stored id.
 */
public final class ProfileRequestCancelListener implements DialogInterface.OnCancelListener {
    private ProfileActivity$6 activityHolder;

    public ProfileRequestCancelListener(ProfileActivity$6 holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activityHolder.this$0.getTaskManager().cancelRequest(ProfileActivity.getRemoveRequestId(this.activityHolder.this$0));
        // Dismiss errors are ignored, as in the other cancel listeners.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
