package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailActivity;

public final class InviteCancelListener implements DialogInterface.OnCancelListener
{
    private GamersEmailActivity owner;
    private int reason;
    
    public InviteCancelListener(GamersEmailActivity owner, int reason)
    {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancels the pending task for this reason before closing the dialog; dismiss failures are
        // ignored.
        owner.getTaskManager().cancelRequest(reason);
        try
        {
            dialog.dismiss();
        }
        catch (Exception e)
        {
        }     
    }
    
}
