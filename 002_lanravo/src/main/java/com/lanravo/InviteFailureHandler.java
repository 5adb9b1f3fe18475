package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.GamersEmailActivity$2;
import com.lanravo.android.client.ui.LanravoDialogActivity;

public final class InviteFailureHandler implements Handler.Callback
{
    private GamersEmailActivity$2 owner;
    private ProgressDialog progressDialog;
    
    public InviteFailureHandler(GamersEmailActivity$2 owner, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(android.os.Message msg)
    {
        // Tracks the failure, then shows the error dialog.
        Analytics.trackEvent(owner.activity.getResourceResolver(), owner.activity, "Invite Gamer Failed", null);
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }
        // msg.what is passed as the error code; msg.obj must not be null.
        LanravoDialogActivity.showErrorDialog(owner.activity, msg.what, msg.obj.toString()); 
        return true;
    }
    
}
