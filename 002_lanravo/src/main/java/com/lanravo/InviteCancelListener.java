package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.GamersEmailActivity;

public final class InviteCancelListener implements DialogInterface.OnCancelListener
{
    private GamersEmailActivity owner;
    private int requestId;
    
    public InviteCancelListener(GamersEmailActivity owner, int requestId)
    {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancels the pending task for this request id before closing the dialog; dismiss failures
        // are ignored.
        owner.getTaskManager().cancelRequest(requestId);
        try
        {
            dialog.dismiss();
        }
        catch (Exception e)
        {
        }     
    }
    
}
