/*
 * Reacts to connectivity broadcasts for a NetworkTaskManager. While a network is connected or
 * connecting, it sends one queued request per broadcast. When the active network type differs from
 * the last one seen, it records the new type and starts a ConnectionCloser on its own thread.
 */
package com.lanravo.android.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanravo.ConnectionCloser;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkTaskManager manager;

    public NetworkChangeReceiver(NetworkTaskManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        ConnectivityManager cman = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cman.getActiveNetworkInfo() != null) {
            NetworkInfo netInfo = cman.getActiveNetworkInfo();
            // Only one queued task is dispatched per broadcast, so later tasks wait for the next
            // connectivity change.
            if (netInfo != null && netInfo.isConnectedOrConnecting() && !NetworkTaskManager.getQueue(this.manager).isEmpty()) {
                this.manager.dispatchNext();
            }

            if (netInfo != null) {
                if (netInfo.getType() != NetworkTaskManager.getLastNetworkType(this.manager)) {
                    NetworkTaskManager.setLastNetworkType(this.manager, netInfo.getType());
                    new Thread(new ConnectionCloser(this)).start();
                }
            }
        }
    }
}
