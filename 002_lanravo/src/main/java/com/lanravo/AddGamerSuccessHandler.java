/*
 * Handles a successful add-gamer request on the profile screen: it marks the owner as a gamer,
 * closes the progress dialog, shows a toast naming the added user and refreshes the action
 * buttons.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanravo.android.client.ui.ProfileActivity;

public final class AddGamerSuccessHandler implements Handler.Callback
{
    private ProfileActivity owner;
    private ProgressDialog progressDialog;
    
    public AddGamerSuccessHandler(ProfileActivity owner, ProgressDialog progressDialog)
    {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final boolean handleMessage(Message msg)
    {
        owner.setGamer(true);
        
        // A failing dismiss is ignored so the toast and the button update still run.
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e)
        {
        }    
        
        // The toast text is the lanravo_i10_gamers_added string resource formatted with the
        // profile's username.
        Toast.makeText(
                owner,
                CurrencyFormatter.formatResource(owner, owner.getResourceResolver().getStringId("lanravo_i10_gamers_added"), owner.getProfile().username),
                Toast.LENGTH_SHORT).show();
        
        // Swaps the add button for the remove button now that the user is a gamer.
        owner.updateActionButtons();
        
        return true;
    }
    
}
