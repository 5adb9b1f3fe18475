package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.TestSupport;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleActivity;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A first launch: Welcome creates the player's account on the server, signs in with it and opens the intro. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @Test
    public void welcomeSignsUpAndOpensTheIntro() {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        TestSupport.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT") != null);
        assertNotNull(LanravoPreferences.instance(welcome).getGrant());
        assertNotNull(LanravoUserPreferences.instance(welcome).getUser());
        // the generated password is kept in the device account (JS reads it back through getUserPass)
        String name = LanravoUserPreferences.instance(welcome).getUser().getUsername();
        assertEquals(LanravoUserPreferences.instance(welcome).getGeneratedPassword(),
                AccountAuthController.getInstance(welcome).getUserCredential(name));

        // the intro's slides run for intro.video.length (10 s), then the new player picks an avatar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        PickAvatarFragment avatar = (PickAvatarFragment) welcome.getSupportFragmentManager().findFragmentByTag("SKZ_PICK_AVATAR_FRAGMENT");
        avatar.getView().findViewById(R.id.skz_btn_next).performClick();
        TestSupport.await(() -> welcome.isFinishing());
        Intent home = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // home then starts the first match (JS's FTUE) in the cheapest Z tournament
        assertTrue(home.getBooleanExtra(HomeActivity.BEGIN_FTUE_MATCH, false));
        assertTrue(home.getStringExtra(HomeActivity.FTUE_TOURNAMENT).contains("\"name\":\"Practice Match\""));
    }
}
