package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.example.ExampleActivity;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.LeaderboardFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.model.User;
import com.lanravo.react.LanravoAPIManagerModule;
import com.lanravo.react.LanravoModule;
import com.lanravo.react.ReactVersusManagerModule;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import java.io.OutputStream;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;

/** A signed-in player's launch opens HomeActivity: the React host, its drawer and the screens JS opens by name. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    private HomeActivity home;

    /** A player on the server (as made by a sign-up on another device), with an email, so a saved account. */
    public static void register(String name, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/v1/users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + name + "\",\"password\":\"" + password + "\",\"email\":\"" + name + "@mail.test\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A player who signed in earlier (the password grant and the stored user the sign-in leaves). */
    public static String signedIn(Activity host) throws Exception {
        String name = "bo" + System.nanoTime();
        register(name, "pw12345");
        final boolean[] done = {false};
        ApiClient.getInstance(host).login(name, "pw12345", new LanravoCallback<Object>(host, null, false, false) {
            @Override
            public void success(Object o) {
                ApiClient.getInstance(host).user().getUser(new LanravoCallback<User>(host, null, false, false) {
                    @Override
                    public void success(User user) {
                        LanravoUserPreferences.instance(host).updateUser(user);
                        LanravoUserPreferences.instance(host).setHasSeenFTUE(true);
                        done[0] = true;
                    }

                    @Override
                    public void failure(LanravoError error) {
                    }
                });
            }

            @Override
            public void failure(LanravoError error) {
            }
        });
        TestSupport.await(() -> done[0]);
        return name;
    }

    @Before
    public void launchHome() throws Exception {
        TestSupport.freshInstall();
        TestSupport.server();
        TestSupport.host();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        signedIn(host);
        Lanravo.launch(host);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeStartsReactAndItsDrawerOpensScreens() {
        ReactContext react = home.getReactInstanceManager().getCurrentReactContext();
        assertNotNull(react.getNativeModule(LanravoModule.class));
        assertNotNull(react.getNativeModule(ReactVersusManagerModule.class));
        // JS calls the server itself with the player's token
        final String[] token = {null};
        react.getNativeModule(LanravoAPIManagerModule.class).fetchAuthCredential(args -> token[0] = (String) args[0]);
        assertEquals(LanravoPreferences.instance(home).getGrant().accessToken, token[0]);

        home.findViewById(R.id.menu_profile).performClick();
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_profile)) instanceof ProfileFragment);
        home.findViewById(R.id.menu_help).performClick();
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_help)) instanceof HelpFragment);
        home.findViewById(R.id.menu_trophies).performClick();
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_trophies)) instanceof TrophyHomeFragment);
        home.findViewById(R.id.menu_friends).performClick();
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.menu_friends)) instanceof FriendsFragment);
        // the Ticketz screen is JS's
        home.findViewById(R.id.menu_ticketz).performClick();
        loaded();
        List<Object[]> events = react.getEmittedEvents();
        assertEquals("DisplayTicketz", events.get(events.size() - 1)[0]);
        // Exit goes back to the host game's exit activity
        home.findViewById(R.id.menu_exit).performClick();
        assertTrue(home.isFinishing());
        assertEquals(ExampleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jsOpensNativeScreensByName() {
        LanravoModule js = LanravoModule.getInstance();
        WritableMap frame = Arguments.createMap();
        frame.putDouble("x", 0);
        frame.putDouble("y", 60);
        frame.putDouble("width", 320);
        frame.putDouble("height", 400);
        js.gotoDestination("Leagues", frame, null);
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LEAGUES") instanceof LeaderboardFragment);

        js.gotoDestination("Profile", null, null);
        loaded();
        assertTrue(shown() instanceof ProfileFragment);
        js.gotoDestination("EmailVerification", null, null);
        loaded();
        assertTrue(shown() instanceof VerifyEmailDialog);
        js.gotoDestination("SignIn", null, null);
        loaded();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SignInFragment") instanceof SignInFragment);
        js.gotoDestination("com.lanravo.fragment.TrophyHomeFragment", null, null);
        loaded();
        assertTrue(shown() instanceof TrophyHomeFragment);
        js.showFragment("Help");
        loaded();
        assertTrue(shown() instanceof HelpFragment);
        js.showFragment("NoSuch");
        loaded();
        assertTrue(shown() instanceof HelpFragment);
        js.showFAQWithPageTitle("Payments");
        loaded();
        assertTrue(shown() instanceof FAQFragment);
        js.launchSignIn();
        loaded();
        assertTrue(shown() instanceof SignInFragment);

        // the React bundle's signature check stays in force: no signed bundle here, so its dialog
        // shows over home (the screens above opened behind it) and its button ends the home screen
        TestSupport.await(() -> SignedInHome.alertText(home.getSupportFragmentManager()) != null);
        assertEquals(home.getString(R.string.skz_block_unverified_code_message), SignedInHome.alertText(home.getSupportFragmentManager()));
        GeneralAlertDialog alert = (GeneralAlertDialog) home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        alert.getDialog().findViewById(R.id.skz_error_button_retry).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * Waits, as a player does, until the screen just opened has its data (its progress modal has gone),
     * so that no answer lands on a screen that a later step has closed.
     */
    private void loaded() {
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.await(() -> home.getSupportFragmentManager().findFragmentByTag(ProgressModalDialog.class.getCanonicalName()) == null);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }
}
