package com.lanravo;

import com.lanravo.android.io.NetworkChangeReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Run when the network type changes: connections kept open over the old network are closed, so
 * the next request opens a fresh one.
 */
public final class ConnectionCloser implements Runnable {
    private final NetworkChangeReceiver receiver;

    public ConnectionCloser(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        GcmHelper.getHttpClient().getConnectionManager().closeExpiredConnections();
        GcmHelper.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
    }
}
