/*
 * Handles a failed gamer invite from the gamers email screen: it records an analytics event,
 * closes the progress dialog and shows an error dialog.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersEmailActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;

public final class InviteFailureHandler implements Handler.Callback
{
    private GamersEmailActivity owner;
    private ProgressDialog progressDialog;
    
    public InviteFailureHandler(GamersEmailActivity owner, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(android.os.Message msg)
    {
        Analytics.trackEvent(owner.getResourceResolver(), owner, "Invite Gamer Failed", null);
        // Dismiss failures are swallowed so the error dialog still appears.
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        // msg.what and the text of msg.obj both go to the dialog; msg.obj must be non-null for
        // toString.
        LanravoDialogActivity.showErrorDialog(owner, msg.what, msg.obj.toString()); 
        return true;
    }
    
}
