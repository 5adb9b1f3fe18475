package com.lanravo.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanravo.MatchJobTest;
import com.lanravo.activity.HomeActivity;
import com.lanravo.R;
import com.lanravo.react.LanravoModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UnfinishedGameReminderJobTest {

    @After
    public void tearDown() {
        MatchJobTest.closeHomes();
    }

    @Test
    public void theReminderIsScheduledInMinutesShownAndCancelledWhenTheGameEnds() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        LanravoModule.getInstance().scheduleUnfinishedGameNotification(5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - before;
        assertTrue(String.valueOf(delay), delay >= 300000 && delay < 302000);

        // the launcher icon as a device loads it (Robolectric hands back its default adaptive icon)
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        new LocalNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // finishing the game cancels it
        MatchJobTest.playGame(home, MatchJobTest.joinMatch("1")).findViewById(R.id.example_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
