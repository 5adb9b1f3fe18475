/*
 * Posts a reminder notification whenever the alarm broadcast scheduled by LocalNotificationService
 * arrives. The minutes shown come from the stored settings under that service's abort-time key.
 * Tapping the notification opens HomeActivity and dismisses it.
 */
package com.lanravo.push.local;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Static counter shared by every receiver instance in the process. Each notification takes the
     * next id, so earlier ones stay visible instead of being replaced. The counter starts again at
     * 0 when the process restarts.
     */
    private static final AtomicInteger IDS = new AtomicInteger(0);

    @Override
    public void onReceive(Context context, Intent intent) {

        LanravoPreferences prefs = LanravoPreferences.instance(context);
        // The stored value is put into the message as it is; a missing entry is formatted as the
        // text "null".
        String timeLeft = (String)prefs.getSettings().get(LocalNotificationService.LOCAL_NOTIF_TIME_ABORT);

        String message = String.format("You have %s minutes left to complete your match", timeLeft);
        String title = context.getApplicationInfo().name;
        Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // The large icon is the bitmap of the application icon.
        Bitmap bitmap= ((BitmapDrawable)drawable).getBitmap();

        // The fixed request code 7 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent for HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 7, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder bldr = new NotificationCompat.Builder(context)
                .setContentTitle(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(bitmap)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // getAndIncrement hands out 0, 1, 2 and so on, so each call gets a distinct id.
        notificationManager.notify(IDS.getAndIncrement(), bldr.build());
    }
}
