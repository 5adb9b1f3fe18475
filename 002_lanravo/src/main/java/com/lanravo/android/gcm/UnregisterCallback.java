/*
 * Once the client service is ready, sends the saved GCM token to the server as a JSON-format
 * unregister request for the gcm notification service, through the network task manager, with a
 * GcmCallbackAdapter wrapping this callback to handle the reply.
 */
package com.lanravo.android.gcm;

import com.lanravo.GcmCallbackAdapter;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoPreferences;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public final class UnregisterCallback implements LanravoClientService.ClientCallback {
    public UnregisterCallback(SGCMIntentService service) {
        this.service = service;
    }
    private SGCMIntentService service;
    @Override
    public void onServiceReady(LanravoContext session, NetworkTaskManager networkTaskManager) {
        // An empty token is sent when onRegistered never saved one.
        String gcmToken = LanravoPreferences.getInstance(service.getApplicationContext()).getString("GCM_TOKEN", "");
        Map<String, String> params = new HashMap<>();
        params.put("cmd", "unregister");
        params.put("notificationService", "gcm");
        params.put("notificationToken", gcmToken);
        params.put("format", "json");
        networkTaskManager.sendRequest(NetworkTaskManager.RequestType.DEVICE_NOTIFICATION_UNREGISTER,
                new GcmCallbackAdapter(this), params);
    }
}
