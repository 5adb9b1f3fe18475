package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.util.LanravoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What launch rests on besides its gates: the unfinished-match reminder, and who counts as new. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    private Activity host;

    @Before
    public void freshInstall() {
        TestSupport.freshInstall();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String launch() {
        Lanravo.launch(host);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void launchCancelsTheUnfinishedMatchReminder() {
        // as JS schedules it (LanravoModule.scheduleUnfinishedGameNotification)
        new LocalNotificationService(host).scheduleUnfinishedGameNotification(300);
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        launch();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aGrantAloneBeforeTheIntroStillWelcomes() {
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "a";
        grant.expiresIn = 3600L;
        LanravoPreferences.instance(host).updateGrant(grant, System.currentTimeMillis());
        assertEquals(WelcomeActivity.class.getName(), launch());
    }
}
