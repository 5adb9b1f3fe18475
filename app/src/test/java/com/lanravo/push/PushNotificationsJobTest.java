package com.lanravo.push;

import static com.lanravo.activity.SignedInHome.await;
import static com.lanravo.activity.SignedInHome.awaitFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.example.ExampleActivity;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** No screen of an earlier test counts as up (the activity count is kept in static fields). */
    @Before
    public void noScreenUp() throws Exception {
        for (String name : new String[] {"sActiveCount", "sActiveHome"}) {
            Field field = Class.forName("com.lanravo.push.PushRoutingService$Monitor").getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("sActiveCount") ? (Object) 0 : (Object) false);
        }
    }

    /** The services the program started in the meantime, run as the system would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(PushRegistrationService.class.getName())) {
                Robolectric.buildIntentService(PushRegistrationService.class, intent).create().handleIntent();
            } else if (name.equals(PushRoutingService.class.getName())) {
                Robolectric.buildIntentService(PushRoutingService.class, intent).create().handleIntent();
            }
        }
    }

    /** A push arriving from the push service, for this game, with a deep link. */
    private void push(String title, String deepLink) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("sender", "lanravo").putExtra("gameId", "1")
                .putExtra("title", title).putExtra("message", "Tap to see it.").putExtra("deepLinkUrl", deepLink);
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        runStartedServices();
    }

    private String serverTokens() throws Exception {
        String user = LanravoUserPreferences.instance(app).getUser().getId();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT
                + "/v1/users/" + user + "/notification_tokens").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + LanravoPreferences.instance(app).getGrant().accessToken);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theInstanceIdTokensAndTheHostsTokenReachTheServer() throws Exception {
        SignedInHome.open();
        runStartedServices();
        Lanravo.registerPushToken(app, "host-token-14");
        runStartedServices();
        String first = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(PushIDListenerService.class).create().startCommand(0, 1);
        runStartedServices();
        String tokens = serverTokens();
        assertTrue(tokens, tokens.contains(first));
        assertTrue(tokens, tokens.contains("host-token-14"));
        assertTrue(tokens, tokens.contains(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void aPushOnTheHomeScreenIsAnInAppNotificationWhoseTouchOpensItsScreen() {
        HomeActivity home = SignedInHome.open();
        push("A trophy is waiting", "lanravo://showTrophies");
        InAppNotification banner = awaitFragment(home.getSupportFragmentManager(), InAppNotification.class);
        assertEquals("A trophy is waiting", ((TextView) banner.getView().findViewById(R.id.skz_notification_title)).getText().toString());
        long now = SystemClock.uptimeMillis();
        banner.getView().findViewById(R.id.skz_notification_root)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        awaitFragment(home.getSupportFragmentManager(), TrophyHomeFragment.class);
    }

    @Test
    public void withNoScreenUpAPushIsASystemNotificationThatOpensHomeOnItsScreen() {
        SignedInHome.signUp();
        push("A trophy is waiting", "lanravo://showTrophies");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opens).setup().get();
        awaitFragment(home.getSupportFragmentManager(), TrophyHomeFragment.class);
        SignedInHome.awaitDrawer(home);
    }

    @Test
    public void aPushWhoseLinkNamesNoScreenIsStillShown() {
        SignedInHome.signUp();
        push("News", "");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aPushWhileTheGameIsUpIsKeptForTheHomeScreen() {
        SignedInHome.signUp();
        TestSupport.host();
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
        push("Come back", "lanravo://showStore");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        game.pause();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        InAppNotification banner = awaitFragment(home.getSupportFragmentManager(), InAppNotification.class);
        assertEquals("Come back", ((TextView) banner.getView().findViewById(R.id.skz_notification_title)).getText().toString());
        assertEquals(0, LanravoPreferences.instance(app).getPushMessages().length);
        SignedInHome.awaitDrawer(home);
    }

    @Test
    public void eachDeepLinkOpensItsScreen() {
        HomeActivity home = SignedInHome.open();
        String[][] links = {{"showLeaderboards", "switchToTab", "LEAGUES"}, {"showStore", "switchToTab", "STORE"},
                {"matchSelect", "switchToTab", "PLAY"}, {"redeemPromoCode?code=FREE5", "redeemPromoCode", "FREE5"}};
        ReactContext js = home.getReactInstanceManager().getCurrentReactContext();
        for (String[] link : links) {
            Map<String, String> push = new HashMap<>();
            push.put("title", link[0]);
            push.put("deepLinkUrl", "lanravo://" + link[0]);
            home.navigatePushMessage(PushMessage.parsePush(home, push));
            List<Object[]> events = js.getEmittedEvents();
            assertArrayEquals(new Object[] {link[1], link[2]}, events.get(events.size() - 1));
        }
        Map<String, String> invite = new HashMap<>();
        invite.put("deepLinkUrl", "lanravo://showInviteFriend");
        home.navigatePushMessage(PushMessage.parsePush(home, invite));
        awaitFragment(home.getSupportFragmentManager(), FriendsFragment.class);
    }

    @Test
    public void aPushForAnotherGameIsDropped() {
        SignedInHome.signUp();
        Intent message = new Intent().putExtra("sender", "lanravo").putExtra("gameId", "2").putExtra("title", "Elsewhere");
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
