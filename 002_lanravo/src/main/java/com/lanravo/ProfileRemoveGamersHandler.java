package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanravo.android.client.ui.ProfileActivity;
import com.lanravo.android.client.ui.ProfileActivity$6;

/**
 * Success callback for removing a gamer: clears the gamer flag, dismisses progress and shows a
 * confirmation toast.
 */
public final class ProfileRemoveGamersHandler implements Handler.Callback {
    private ProfileActivity$6 activityHolder;
    private ProgressDialog progressDialog;

    public ProfileRemoveGamersHandler(ProfileActivity$6 holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // The flag is cleared before any UI work, so it is updated even if dismissing or the toast
        // fails.
        ProfileActivity.setGamer(this.activityHolder.this$0, false);
        try {
            // The dismiss may throw if the window is gone; the error is ignored so the toast still
            // shows.
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        Toast.makeText(this.activityHolder.this$0, CurrencyFormatter.format(this.activityHolder.this$0, this.activityHolder.this$0.getResourceResolver().getStringId("lanravo_i10_gamers_removed"), ProfileActivity.getUser(this.activityHolder.this$0).username), 0).show();
        // Root adapters are cleared so lists rebuild without the removed gamer.
        this.activityHolder.this$0.clearRootAdapters();
        // Returning true marks the message as handled.
        return true;
    }
}
