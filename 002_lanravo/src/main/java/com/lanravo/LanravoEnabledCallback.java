/*
 * Receives the server's answer to the enabled-flag check and applies it: on a successful response
 * it reads lanravoEnabled from the JSON result, tells the AuthStore's enabled listener if one is
 * set, logs the value and saves it to preferences. Unsuccessful responses, network failures and
 * any exception while applying the flag are only logged as warnings.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.AuthStore;

import org.json.JSONObject;

public final class LanravoEnabledCallback implements NetworkTasks.NetworkCallback
{

    private AuthStore parent;

    public LanravoEnabledCallback(AuthStore parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onResponse(int statusCode, ServerResponse response)
    {
        if (response.success == true)
        {
            try
            {
                // A result that is not a JSONObject throws ClassCastException here, which the
                // catch below turns into a warning; if the listener call throws, the flag is not
                // saved.
                JSONObject json = (JSONObject) response.result;
                boolean lanravoEnabled = Analytics.getBoolean(json, "lanravoEnabled", false);
                if (parent.enabled != null)
                {
                    parent.enabled.isLanravoEnabled(lanravoEnabled);
                }
                Analytics.logDebug("LANRAVO", "LanravoClientService.checkLanravoEnabled: " + lanravoEnabled);
            
                // store the flag in the preferences
                LanravoPreferences prefs = LanravoPreferences.getInstance(parent.context.getApplicationContext());
                prefs.putBoolean("LANRAVO_ENABLED", lanravoEnabled);
            }
            catch (Exception e) 
            {
                logError(e.getMessage());
            }
        }
        else
        {
            logError(response.message);
        }
    }

    /**
     * Left empty: this callback acts only through onResponse and onFailure.
     */
    @Override
    public final void onResult(ServerResponse response)
    {
        
    }

    @Override
    public final void onFailure(int statusCode, String message)
    {
        logError(message);
    }
    
    private static void logError(String message)
    {
        Analytics.logWarn("LANRAVO", "LanravoClientService.checkLanravoEnabled error: " + message);
    }

}
