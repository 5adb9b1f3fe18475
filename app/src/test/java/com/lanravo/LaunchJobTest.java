package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.NoNetworkActivity;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.SignedInHome;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.OAuthApi;
import com.lanravo.example.ExampleActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** The start example's Play button calls Lanravo.launch(activity): each gate, then the screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Before
    public void freshInstall() {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
    }

    /** The start example, the host game. */
    private Activity host() {
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** Its Play button calls Lanravo.launch(activity). */
    private Intent launchFrom(Activity host) {
        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void firstLaunchGoesToWelcome() {
        Activity host = host();
        Intent intent = launchFrom(host);
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(null, intent.getStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS));
    }

    @Test
    public void aStoredGrantGoesHome() {
        Activity host = host();
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "a";
        grant.expiresIn = 3600L;
        LanravoPreferences.instance(host).updateGrant(grant, System.currentTimeMillis());
        // as after a sign-in
        LanravoUserPreferences.instance(host).setHasSeenFTUE(true);
        assertEquals(HomeActivity.class.getName(), launchFrom(host).getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceIsStopped() {
        ShadowBuild.setTags("release-keys,test-keys");
        Activity host = host();
        Intent intent = launchFrom(host);
        assertEquals(RootedDeviceDetected.class.getName(), intent.getComponent().getClassName());
        RootedDeviceDetected rooted = Robolectric.buildActivity(RootedDeviceDetected.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rooted.getString(R.string.skz_block_root_device_message), SignedInHome.alertText(rooted.getSupportFragmentManager()));
        GeneralAlertDialog alert = (GeneralAlertDialog) rooted.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        alert.getDialog().findViewById(R.id.skz_error_button_retry).performClick();
        assertTrue(rooted.isFinishing());
    }

    @Test
    public void offlineWaitsForTheNetworkThenLaunches() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity host = host();
        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent offline = shadowOf(host).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), offline.getComponent().getClassName());
        ActivityController<NoNetworkActivity> noNetwork = Robolectric.buildActivity(NoNetworkActivity.class, offline).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noNetwork.get().isFinishing());
        // turned while offline, the screen is made again and still launches once
        noNetwork.recreate();

        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noNetwork.get().isFinishing());
        int launches = 0;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            launches += WelcomeActivity.class.getName().equals(started.intent.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, launches);
    }
}
