package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gsf.GcmRegistrationService;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * GCM registration and the notification state kept for pushes. The registration state lives in
 * the "LanravoGCM" preferences, the shown-notification flags in "LanravoNotifications".
 */
public final class GcmHelper {
    public static final String ACTION_RETRY = "com.google.android.gcm.intent.RETRY";
    public static final String ACTION_NOTIFICATION_DELETED = "com.lanravo.android.gcm.NOTIFICATION_DELETED";
    private static final int DEFAULT_BACKOFF_MS = 3000;

    /** The shown-notification flags, keyed by notification id. */
    public static SharedPreferences preferences;
    /** Name of the app's GCM receiver subclass, recorded by the first broadcast it receives. */
    public static String receiverClassName;

    private static HttpClient httpClient;

    private GcmHelper() {
    }

    /**
     * Asks the push service for a registration id for the given senders. The answer comes back as
     * a REGISTRATION broadcast, handled by the GCM intent service.
     */
    public static void register(Context context, String[] senderIds) {
        String senders = TextUtils.join(",", senderIds);
        gcmPreferences(context).edit().putString("senderIds", senders).apply();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("sender", senders);
        GcmRegistrationService.startService(context, intent);
    }

    public static String[] getSenderIds(Context context) {
        return TextUtils.split(gcmPreferences(context).getString("senderIds", ""), ",");
    }

    /** Sets the wait in milliseconds before a failed registration is tried again. */
    public static void setBackoff(Context context, int backoffMs) {
        gcmPreferences(context).edit().putInt("backoff_ms", backoffMs).apply();
    }

    public static int getBackoff(Context context) {
        return gcmPreferences(context).getInt("backoff_ms", DEFAULT_BACKOFF_MS);
    }

    public static void resetBackoff(Context context) {
        setBackoff(context, DEFAULT_BACKOFF_MS);
    }

    /** Stores the registration id and returns the one stored before. */
    public static String setRegistrationId(Context context, String registrationId) {
        String oldRegistrationId = gcmPreferences(context).getString("regId", "");
        gcmPreferences(context).edit().putString("regId", registrationId).apply();
        return oldRegistrationId;
    }

    /** Identifies the app to the server: its package name. */
    public static String getAppIdentifier(Context context) {
        return context.getPackageName();
    }

    /**
     * One shared HTTP client, made on first use. It speaks plain http only: httpclient's https
     * socket factory cannot load beside the platform's own older org.apache.http classes.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            Registry<ConnectionSocketFactory> socketFactories = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(socketFactories))
                    .build();
        }
        return httpClient;
    }

    /** Marks the notification with this id as shown. */
    public static void setNotificationShown(Context context, int notificationId) {
        notificationPreferences(context).edit().putBoolean(String.valueOf(notificationId), true).apply();
    }

    /** Forgets that the notification with this id was shown. */
    public static void clearNotificationState(Context context, int notificationId) {
        notificationPreferences(context).edit().remove(String.valueOf(notificationId)).apply();
    }

    private static SharedPreferences notificationPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("LanravoNotifications", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private static SharedPreferences gcmPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("LanravoGCM", Context.MODE_PRIVATE);
    }
}
