package com.lanravo;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.gcm.UnregisterCallback;

/**
 * Listener for the request that tells the server to stop sending notifications to this device.
 */
public final class GcmCallbackAdapter implements NetworkTasks.NetworkCallback {
    private final UnregisterCallback owner;

    public GcmCallbackAdapter(UnregisterCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ServerResponse response) {
    }

    @Override
    public final void onResponse(int statusCode, ServerResponse response) {
        if (response.success) {
            Analytics.logDebug("LANRAVO", "Device unregistered from notifications.");
        } else {
            Analytics.logWarn("LANRAVO", "Device notification unregister failed: " + response.message);
        }
    }

    @Override
    public final void onFailure(int statusCode, String message) {
        Analytics.logWarn("LANRAVO", "Device notification unregister failed: " + message);
    }
}
