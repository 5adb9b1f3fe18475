/*
 * Delivers each PushMessage according to which activity lifecycle state the app is in. With no
 * resumed activity, it builds a system notification that opens HomeActivity carrying the message.
 * When HomeActivity was the last activity resumed, it posts the message on an Otto bus on the main
 * thread. Otherwise it saves the message in preferences. The Monitor counts only after
 * registerLifeCycleMonitor has installed it on the Application.
 */
package com.lanravo.push;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Bus;

import java.util.concurrent.atomic.AtomicInteger;

public class PushRoutingService extends IntentService {
    /**
     * Provides simple lifecycle callbacks to count how many activities are active currently.
     */
    public static final Monitor LIFECYCLE_MONITOR = new Monitor();
    /**
     * This bus allows simple publication of push messages, since the home activity may not be active.
     */
    public static final Bus PUSH_MESSAGE_BUS = new Bus();
    /**
     * The extra supplied to the intent fired by the push service.
     */
    public static final String EXTRA_PUSH_MSG = "pushMessage";

    /**
     * The unique request code associated with our future {@link PendingIntent}.
     */
    public static int UNIQUE_REQUEST_CODE = 0;

    /**
     * Supplies a new notification id for each system notification, so a later push adds a
     * notification instead of replacing an earlier one.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);

    private LanravoPreferences mPrefs;

    /**
     * Provides a fully loaded application life cycle monitoring system.
     *
     * @param aContext The Android context from the application.
     */
    public static void registerLifeCycleMonitor(Context aContext) {
        // Unregistering first means repeated calls leave exactly one registration, so each resume
        // and pause is counted once.
        try {
            ((Application) aContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch (Exception e) {
            Timber.e(e, "Failed to unregister lifecycle callbacks!");
        }

        try {
            ((Application) aContext.getApplicationContext()).registerActivityLifecycleCallbacks(LIFECYCLE_MONITOR);
        } catch (Exception e) {
            Timber.e(e, "Failed to register lifecycle callbacks!");
        }
    }

    public PushRoutingService() {
        super(PushRoutingService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = LanravoPreferences.instance(this);
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        // onHandleIntent runs on the IntentService worker thread, so the bus post below is moved
        // to the main Looper, which an Otto Bus built with its default constructor requires.
        PushMessage push = aIntent.getParcelableExtra(EXTRA_PUSH_MSG);
        // Depending on how many activities we have, either we will be posting
        // to a bus or to the OS.
        if (LIFECYCLE_MONITOR.getActiveActivityCount() == 0) {
            systemNotification(push);
        } else if (LIFECYCLE_MONITOR.isHomeActive() && push != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    PUSH_MESSAGE_BUS.post(push);
                }
            });

        } else if (push != null){
            // Stored in preferences when an activity other than HomeActivity was resumed last.
            mPrefs.savePushMessage(push);
        }
    }

    private void systemNotification(PushMessage push) {
        NotificationCompat.Builder bldr = new NotificationCompat.Builder(this)
                .setContentTitle(push.title).setContentText(push.message)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        push.icon)).setSmallIcon(push.smallIcon)
                .setAutoCancel(true);

        // Long messages use the expandable big text style.
        if (push.message != null && push.message.length() >= 45) {
            // The cutoff is 45 characters: a 60-character body gets BigTextStyle, while a
            // 44-character body does not.
            bldr.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(push.message));
        }
        Timber.d("Icon: %s", push.icon);
        Timber.d("Small Icon: %s", push.smallIcon);
        Timber.d("Title: %s", push.title);
        Timber.d("Text: %s", push.message);

        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.putExtra(EXTRA_PUSH_MSG, push);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntents that differ only in their extras match each other. With
        // FLAG_UPDATE_CURRENT, a reused request code would overwrite the PushMessage of an earlier
        // notification, so incrementing UNIQUE_REQUEST_CODE keeps each notification's own message.
        PendingIntent pIntent = PendingIntent.getActivity(this, UNIQUE_REQUEST_CODE, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        UNIQUE_REQUEST_CODE++;
        bldr.setContentIntent(pIntent);
        // Fire the system notification.
        NotificationManagerCompat.from(this).notify(IDS.getAndIncrement(), bldr.build());
    }

    /**
     * Counts resumed activities: each resume adds one and each pause subtracts one, clamped at
     * zero. Only onActivityResumed sets sActiveHome, so a pause leaves it at its last value.
     */
    private static class Monitor implements Application.ActivityLifecycleCallbacks {
        private static final Object LOCK = new Object();
        private static int sActiveCount = 0;
        private static boolean sActiveHome = false;

        int getActiveActivityCount() {
            synchronized (LOCK) {
                return sActiveCount;
            }
        }

        boolean isHomeActive() {
            return sActiveHome;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Timber.d("Resumed: %s", activity.getClass().getSimpleName());
            synchronized (LOCK) {
                sActiveCount++;
            }

            // The most recently resumed activity decides whether home is active.
            sActiveHome = activity instanceof HomeActivity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Timber.d("Paused: %s", activity.getClass().getSimpleName());
            synchronized (LOCK) {
                sActiveCount--;
                // The clamp keeps the count at zero when a pause arrives without a matching
                // counted resume, for example for an activity resumed before the monitor was
                // registered.
                if (sActiveCount < 0) {
                    sActiveCount = 0;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
