/*
 * Handles a successful gamer invite: it records an analytics event, closes the progress dialog,
 * shows a success toast and then returns to the gamers list, closing the invite screen.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersActivity;
import com.lanravo.android.client.ui.GamersEmailActivity;

public final class InviteSuccessHandler implements Handler.Callback
{
    private GamersEmailActivity owner;
    private ProgressDialog progressDialog;
    
    public InviteSuccessHandler(GamersEmailActivity owner, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(android.os.Message msg)
    {
        Analytics.trackEvent(owner.getResourceResolver(), owner, "Invite Gamer Success", null);
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        Toast.makeText(owner, owner.getString(owner.getResourceResolver().getStringId("lanravo_i10_gamers_invite_success_single")), 
                Toast.LENGTH_SHORT).show();
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing GamersActivity in the task to the
        // front instead of stacking a new copy.
        Intent gamersScreen = new Intent(owner, GamersActivity.class);
        gamersScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.startActivity(gamersScreen);
        // Finishing after startActivity drops the invite screen from the back stack, so Back does
        // not return to it.
        owner.finish();
        // true marks the message as consumed by this callback.
        return true;
    }
    
}
