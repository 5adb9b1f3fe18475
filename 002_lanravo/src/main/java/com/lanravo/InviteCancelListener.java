package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailActivity$2;

public final class InviteCancelListener implements DialogInterface.OnCancelListener
{
    private GamersEmailActivity$2 owner;
    private int reason;
    
    public InviteCancelListener(GamersEmailActivity$2 owner, int reason)
    {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancels the pending task for this reason before closing the dialog; dismiss failures are
        // ignored.
        owner.activity.getTaskManager().cancel(reason);
        try
        {
            dialog.dismiss();
        }
        catch (Exception e)
        {
        }     
    }
    
}
