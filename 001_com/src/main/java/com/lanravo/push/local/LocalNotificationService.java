/*
 * Schedules a one-shot alarm that wakes the device and broadcasts to LocalNotificationReceiver
 * after a given number of seconds. The PendingIntent is built once per instance with a fixed
 * request code and intent. Scheduling again with it replaces a pending alarm instead of adding a
 * second one.
 */
package com.lanravo.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanravo.util.LanravoPreferences;

import java.util.Calendar;

public class LocalNotificationService {

    public static final int LOCAL_ALARM = 10001;
    /**
     * Settings key that LocalNotificationReceiver reads to fill in the minutes left.
     */
    public static final String LOCAL_NOTIF_TIME_ABORT = "local.notification.abort.time.remaining";

    private PendingIntent mAlarmSender;
    private Context mContext;

    public LocalNotificationService(Context context) {
        mContext = context;
        Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
        mAlarmSender = PendingIntent.getBroadcast(mContext, LOCAL_ALARM, intent, 0);
    }

    /**
     * howLongFromNow is in seconds and is added to the current wall-clock time; for example, 300
     * fires five minutes later.
     */
    public void scheduleUnfinishedGameNotification(int howLongFromNow) {

        LanravoPreferences prefs = LanravoPreferences.instance(mContext);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, howLongFromNow);

        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmSender);
    }
}
