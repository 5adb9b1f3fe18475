package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

/**
 * Listener for the log-in request: a successful reply gives the user, the session's auth token
 * and whether cash play is enabled; a refused log-in or a failed request gives a code and a
 * message.
 */
public abstract class JsonResponseListener implements NetworkTasks.NetworkCallback {

    public abstract void onSessionReady(LanravoUser user, String token, boolean cashEnabled);

    public abstract void onError(int statusCode, String message);

    @Override
    public void onResult(ServerResponse response) {
    }

    @Override
    public void onResponse(int statusCode, ServerResponse response) {
        if (!response.success) {
            onError(response.status, response.message);
            return;
        }
        JSONObject result = (JSONObject) response.result;
        LanravoUser user = new LanravoUser(Analytics.getJSONObject(result, "user"));
        onSessionReady(user, Analytics.getString(result, "authToken", ""),
                Analytics.getBoolean(result, "cashEnabled", false));
    }

    @Override
    public void onFailure(int statusCode, String message) {
        onError(statusCode, message);
    }
}
