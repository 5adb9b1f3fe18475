package com.lanravo.android.gcm.internal;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lanravo.GcmHelper;
import com.lanravo.android.client.Analytics;

/**
 * Base intent service for GCM intents. The receiver hands each intent over through
 * runIntentInService while holding a wake lock, which is released once the intent is handled.
 * Registration answers go to onRegistered/onUnregistered/onError, messages to onMessage or
 * onDeletedMessages.
 */
public abstract class InternalGCMBaseIntentService extends IntentService {
    private static final Object LOCK = InternalGCMBaseIntentService.class;
    private static PowerManager.WakeLock wakeLock;

    protected InternalGCMBaseIntentService(String name) {
        super(name);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context) {
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * A registration that failed because the service was not available is tried again after the
     * backoff set through GcmHelper.setBackoff, which doubles on each failure.
     */
    protected void onError(Context context, String errorId) {
        Analytics.logError("LANRAVO", "GCM registration error: " + errorId);
        if ("SERVICE_NOT_AVAILABLE".equals(errorId) && GcmHelper.receiverClassName != null) {
            int backoff = GcmHelper.getBackoff(context);
            Intent retryIntent = new Intent(GcmHelper.ACTION_RETRY);
            retryIntent.setClassName(context, GcmHelper.receiverClassName);
            PendingIntent retry = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retry);
            GcmHelper.setBackoff(context, backoff * 2);
        }
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            String action = intent.getAction();
            if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                if (registrationId != null) {
                    GcmHelper.resetBackoff(context);
                    GcmHelper.setRegistrationId(context, registrationId);
                    onRegistered(context, registrationId);
                } else if (intent.getStringExtra("unregistered") != null) {
                    String oldRegistrationId = GcmHelper.setRegistrationId(context, "");
                    onUnregistered(context, oldRegistrationId);
                } else if (error != null) {
                    onError(context, error);
                }
            } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages(context);
                } else {
                    onMessage(context, intent);
                }
            } else if (GcmHelper.ACTION_RETRY.equals(action)) {
                GcmHelper.register(context, GcmHelper.getSenderIds(context));
            } else if (GcmHelper.ACTION_NOTIFICATION_DELETED.equals(action)) {
                GcmHelper.clearNotificationState(context, intent.getIntExtra("notificationId", 0));
            }
        } finally {
            synchronized (LOCK) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Starts the named service with the intent, holding a wake lock until it has been handled.
     */
    public static void runIntentInService(Context context, Intent intent, String className) {
        synchronized (LOCK) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lanravo:gcm");
            }
        }
        wakeLock.acquire();
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
