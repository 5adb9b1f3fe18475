/*
 * Success callback for the invite-gamers request. It records an analytics event, closes the
 * progress dialog and shows a short confirmation toast. It then brings the gamers list screen
 * forward and finishes the invite screen, so that screen leaves the back stack.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersActivity;
import com.lanravo.android.client.ui.GamersEmailMultiActivity;

public final class InviteGamersSuccessHandler implements Handler.Callback {
    private GamersEmailMultiActivity activityHolder;
    private ProgressDialog progressDialog;

    public InviteGamersSuccessHandler(GamersEmailMultiActivity holder, ProgressDialog progress) {
        this.activityHolder = holder;
        this.progressDialog = progress;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        Analytics.trackEvent(this.activityHolder.getResourceResolver(), this.activityHolder, "Invite Gamers Success", null);
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The toast text is looked up by resource name through the resource resolver, not by a
        // compiled R id.
        Toast.makeText(this.activityHolder, this.activityHolder.getString(this.activityHolder.getResourceResolver().getStringId("lanravo_i10_gamers_invite_success_multi")), Toast.LENGTH_SHORT).show();
        Intent tIntent = new Intent(this.activityHolder, GamersActivity.class);
        // REORDER_TO_FRONT reuses a gamers screen that is already in the task instead of stacking
        // a new one.
        tIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.activityHolder.startActivity(tIntent);
        this.activityHolder.finish();
        return true;
    }
}
