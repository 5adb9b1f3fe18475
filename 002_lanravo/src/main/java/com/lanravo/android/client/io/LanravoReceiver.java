/*
 * Listens for one action name. When an intent's BROADCAST_ACTION extra equals it, the
 * BROADCAST_DATA string is stored, passed to the optional DataListener, and the broadcast is
 * aborted.
 */
package com.lanravo.android.client.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LanravoReceiver extends BroadcastReceiver {
    public interface DataListener {
        void onData(Object res);
    }

    private String actionName;
    /**
     * Holds the latest matching payload. It stays null until a match arrives, and it is also null
     * if that match had no BROADCAST_DATA.
     */
    private Object data;
    private DataListener listener;

    public LanravoReceiver(String actionName, DataListener listener) {
        this.actionName = actionName;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String actionName = data.getStringExtra("BROADCAST_ACTION");
        String receivedData = data.getStringExtra("BROADCAST_DATA");

        // Ignores intents without a BROADCAST_ACTION extra. A matching broadcast is consumed, so
        // lower-priority receivers never see it.
        if (actionName != null && actionName.equals(this.actionName)) {
            this.data = receivedData;
            if (listener != null) listener.onData(this.data);

            abortBroadcast();
        }
    }
}
