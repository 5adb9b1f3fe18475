package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.TestSupport;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleActivity;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A first launch: Welcome creates the player's account on the server, signs in with it and opens the intro. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @Test
    public void welcomeSignsUpAndOpensTheIntro() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, play()).setup().get();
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

    /** The player leaves Welcome while it signs up and fetches the game's settings; on return the intro opens. */
    @Test
    public void welcomeLeftWhileSigningUpOpensTheIntroOnReturn() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, play()).setup();
        welcome.pause();
        TestSupport.await(() -> !LanravoPreferences.instance(welcome.get()).getSettings().isEmpty());
        welcome.resume();
        TestSupport.await(() -> welcome.get().getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT") != null);
    }

    /** The server answers the first sign-up with an HTTP error: the error's button signs up again and the intro opens. */
    @Test
    public void aSignUpRefusedByTheServerIsRetriedFromItsError() {
        Intent intent = play();
        HttpServer server = (HttpServer) System.getProperties().get("com.lanravo.server.GameServer." + TestSupport.PORT);
        server.createContext("/v1/users", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        WelcomeActivity welcome;
        try {
            welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
            TestSupport.await(() -> SignedInHome.alertText(welcome.getSupportFragmentManager()) != null);
        } finally {
            server.removeContext("/v1/users");
        }
        Dialog error = ((GeneralAlertDialog) welcome.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG)).getDialog();
        for (int button : new int[] {R.id.skz_error_button_retry, R.id.skz_error_button_ok}) {
            if (error.findViewById(button).getVisibility() == View.VISIBLE) {
                error.findViewById(button).performClick();
                break;
            }
        }
        TestSupport.await(() -> welcome.getSupportFragmentManager().findFragmentByTag("SKZ_FTUE_FRAGMENT") != null);
    }

    /** The example game's Play button, as its player taps it: the intent that opens Lanravo. */
    private static Intent play() {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        Activity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        host.findViewById(R.id.example_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }
}
