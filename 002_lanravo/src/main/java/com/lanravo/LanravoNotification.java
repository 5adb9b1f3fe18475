package com.lanravo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * A status bar notification: the fields are set and then show() posts it under notificationId.
 */
public final class LanravoNotification {
    private static final String CHANNEL_ID = "lanravo";

    public int icon;
    public CharSequence title;
    public CharSequence text;
    public CharSequence ticker;
    public int notificationId;
    public PendingIntent contentIntent;
    public PendingIntent deleteIntent;

    private final Context context;
    private final NotificationManager notificationManager;

    public LanravoNotification(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /** Posts the notification; tapping it opens contentIntent and removes it. */
    public final void show() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Lanravo", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * The intent sent when the user dismisses the notification: it goes through the GCM receiver
     * to the GCM service, which clears the notification's shown state.
     */
    public static PendingIntent createDeleteIntent(Context context, int notificationId) {
        Intent intent = new Intent(GcmHelper.ACTION_NOTIFICATION_DELETED);
        // The receiver's name is known once it has handled a broadcast in this process.
        if (GcmHelper.receiverClassName != null) {
            intent.setClassName(context, GcmHelper.receiverClassName);
        } else {
            intent.setPackage(context.getPackageName());
        }
        intent.putExtra("notificationId", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
