/*
 * Stand-in for Kount's device collector (com.kount.devicecollector, not served on Maven Central):
 * collect(sessionId) keeps the session id it is handed for the merchant and reports the start and
 * then success to the status listener; an unusable collector URL is reported as INVALID_URL.
 */
package com.kount.devicecollector;

import android.app.Activity;

public class DeviceCollector {

    public enum ErrorCode {
        INVALID_URL,
        MERCHANT_CANCELLED,
        NO_NETWORK,
        RUNTIME_FAILURE,
        SERVER_TIMEOUT
    }

    public interface StatusListener {
        void onCollectorStart();

        void onCollectorSuccess();

        void onCollectorError(ErrorCode code, Exception error);
    }

    private final Activity activity;
    private String merchantId;
    private String collectorUrl;
    private StatusListener listener;
    /** The session id handed to the last collect call. */
    public String sessionId;

    public DeviceCollector(Activity activity) {
        this.activity = activity;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCollectorUrl(String collectorUrl) {
        this.collectorUrl = collectorUrl;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public void collect(String sessionId) {
        this.sessionId = sessionId;
        if (listener == null) {
            return;
        }
        listener.onCollectorStart();
        if (collectorUrl == null || !collectorUrl.matches("(?i)https?://.+")) {
            listener.onCollectorError(ErrorCode.INVALID_URL, null);
            return;
        }
        listener.onCollectorSuccess();
    }
}
