/*
 * Handles a failed add-gamer request on the profile screen: it closes the progress dialog and then
 * shows an error dialog built from the message text.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.ProfileActivity;

public final class AddGamerFailureHandler implements Handler.Callback
{
    private ProfileActivity owner;
    private ProgressDialog progressDialog;
    
    public AddGamerFailureHandler(ProfileActivity owner, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        // Any exception from dismiss is swallowed so the error dialog is still shown.
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        // msg.obj must be non-null, since its toString supplies the error text; returning true
        // tells the Handler the message is consumed.
        Analytics.createErrorDialog(owner, msg.obj.toString()).show();
        return true;
    }
    
}
