package com.lanravo.android.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.lanravo.TestSupport;
import com.lanravo.android.client.ui.MyAccountActivity;
import com.lanravo.android.client.ui.Player002;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HostBridgeJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void statsAreReportedToTheServer() {
        Player002.signUp("stats");
        int mark = Player002.serverLogMark();
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);
        Lanravo.reportStats(app, 42, data);
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("POST /scorereport/submit 200"));
    }

    @Test
    public void aUnityGameIsHandedItsRulesAndShowsItsVersion() {
        Player002.signUp("unity");
        Lanravo.setUnityPlayerVersion("4.6.1");
        HashMap<String, String> rules = new HashMap<>();
        rules.put("level", "3");
        Intent start = new Intent(app, LanravoUnityPlayerActivity.class).putExtra("startGame", true).putExtra("isUnity", true)
                .putExtra("gameRules", rules).putExtra("unityGameObject", "LanravoManager");
        LanravoUnityPlayerActivity game = Robolectric.buildActivity(LanravoUnityPlayerActivity.class, start).setup().get();
        assertArrayEquals(new String[] {"LanravoManager", "receiveLanravoMessage", "level=3"},
                UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
        // The diagnostic key sequence (volume up, up, down, down, up, down, up, down) shows the player version.
        for (int key : new int[] {24, 24, 25, 25, 24, 25, 24, 25}) {
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        AlertDialog diagnostics = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(diagnostics).getMessage().toString().contains("unityVersion: 4.6.1"));
    }

    @Test
    public void theTrackersReceiveTheScreensAndEventsTracked() {
        Player002.signUp("tracked");
        Player002.open(MyAccountActivity.class, new Intent(app, MyAccountActivity.class));
        Analytics.trackEvent(new com.lanravo.LanravoContext(app), app, "Deposit Submit", null);
        boolean flurry = false;
        for (Object[] event : FlurryAgent.events) {
            flurry |= "Deposit Submit".equals(event[0]);
        }
        assertTrue(flurry);
        assertTrue(!GoogleAnalytics.getInstance(app).getTracker("local").hits.isEmpty());
    }
}
