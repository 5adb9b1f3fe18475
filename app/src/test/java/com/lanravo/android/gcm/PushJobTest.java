package com.lanravo.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gsf.GcmRegistrationService;
import com.lanravo.LanravoPreferences;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Lanravo;
import com.lanravo.android.client.ui.GameHistoryActivity;
import com.lanravo.android.client.ui.Player002;
import com.lanravo.android.client.ui.TournamentResultsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the push service hands the app: a broadcast that LanravoGCMReceiver passes to SGCMIntentService. */
    private void push(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        handleStartedService();
    }

    /** Runs the service start the receiver asked for (Robolectric only records it). */
    private void handleStartedService() {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> {
            started[0] = shadowOf(app).getNextStartedService(); // the client service's own starts are passed over
            return started[0] != null && SGCMIntentService.class.getName().equals(started[0].getComponent().getClassName());
        });
        Robolectric.buildService(SGCMIntentService.class, started[0]).create().get().onStartCommand(started[0], 0, 1);
    }

    private static Intent results(String tournamentId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", "tournamentResults")
                .putExtra("tournamentId", tournamentId).putExtra("tournamentName", "Daily");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void theTokenIsKeptAndTournamentResultsNotifyUntilUnregistered() {
        Lanravo.registerGCM(app);
        handleStartedService();
        String token = GcmRegistrationService.registrationIds.get(GcmRegistrationService.registrationIds.size() - 1);
        TestSupport.await(() -> token.equals(LanravoPreferences.getInstance(app).getString("GCM_TOKEN", "")));
        assertTrue(Lanravo.isGCMRegistered(app));
        Player002.signUp("push"); // sends the token with the sign-up (notificationToken)

        push(results("7"));
        TestSupport.await(() -> notifications().size() == 1);
        assertEquals(TournamentResultsActivity.class.getName(), opens(notifications().get(0)));
        assertEquals(7, shadowOf(notifications().get(0).contentIntent).getSavedIntent().getIntExtra("tournamentId", 0));
        // Once that notification was shown, the next results open the game history instead.
        push(results("8"));
        TestSupport.await(() -> GameHistoryActivity.class.getName().equals(opens(notifications().get(0))));

        int mark = Player002.serverLogMark();
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("DEVICE_NOTIFICATION_UNREGISTER 200"));
        assertFalse(Lanravo.isGCMRegistered(app));
    }

    @Test
    public void aScreenThatShowsTheResultsStopsTheNotification() {
        Player002.signUp("screen");
        boolean[] shown = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setResultCode(Activity.RESULT_CANCELED);
                shown[0] = true;
            }
        }, new IntentFilter("com.lanravo.android.client.broadcast.TOURNAMENT_RESULTS"));
        push(results("9"));
        TestSupport.await(() -> shown[0]);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void nothingShowsForASignedOutPlayer() {
        Player002.signUp("out");
        LanravoPreferences.getInstance(app).putBoolean("NOTIFICATIONS_RECEIVE", false);
        push(results("10"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }
}
