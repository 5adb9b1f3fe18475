/*
 * Success callback for the remove-gamer request. It marks the profile as no longer a gamer, closes
 * the progress dialog, shows a toast naming the removed user, then refreshes the action buttons to
 * match the new state.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanravo.android.client.ui.ProfileActivity;

public final class RemoveGamerSuccessHandler implements Handler.Callback {
    private ProfileActivity activityHolder;
    private ProgressDialog progressDialog;

    public RemoveGamerSuccessHandler(ProfileActivity holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // The flag is cleared first so that updateActionButtons below sees the new state.
        this.activityHolder.setGamer(false);
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The removed-gamer string is formatted with the profile's username as its argument.
        Toast.makeText(this.activityHolder, CurrencyFormatter.formatResource(this.activityHolder, this.activityHolder.getResourceResolver().getStringId("lanravo_i10_gamers_removed"), this.activityHolder.getProfile().username), Toast.LENGTH_SHORT).show();
        // Swaps the remove button back for the add button.
        this.activityHolder.updateActionButtons();
        return true;
    }
}
