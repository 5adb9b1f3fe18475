package com.lanravo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.lanravo.Lanravo;
import com.lanravo.MatchJobTest;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.FullScreenVideoActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.model.Match;
import com.lanravo.react.LanravoModule;
import com.lanravo.util.VideoControllerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MatchResultsJobTest {

    @After
    public void tearDown() {
        MatchJobTest.closeHomes();
    }

    @Test
    public void welcomeBackResultsShowOnTheHomeScreen() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        JsonObject match = MatchJobTest.joinMatch("1");
        Lanravo.reportScore(MatchJobTest.playGame(home, match), new BigDecimal(10));
        shadowOf(Looper.getMainLooper()).idle();
        MatchJobTest.openHome(shadowOf(home).getNextStartedActivity());
        TestSupport.await(() -> "FINISHED".equals(MatchJobTest.player(match).get("state").getAsString()));
        WritableNativeArray results = new WritableNativeArray();
        results.pushMap(MatchJobTest.toMap(MatchJobTest.request("GET", "/v1/users/" + match.getAsJsonArray("players").get(0).getAsJsonObject().get("user_id").getAsString() + "/matches/" + match.get("id").getAsString(), null)));
        WritableNativeMap totals = new WritableNativeMap();
        totals.putDouble("cashPrize", 0);
        totals.putInt("zPrize", 300);
        totals.putInt("ticketzPrize", 0);
        LanravoModule.getInstance().displayWelcomeBackResults(results, totals);
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeBackFragment shown = find(home, WelcomeBackFragment.class);
        assertEquals("z300", ((TextView) shown.getView().findViewById(R.id.cash)).getText().toString());
    }

    @Test
    public void aSubmissionWithNoResultAsksForTheWelcomeBackResults() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        ExampleGameActivity game = MatchJobTest.playGame(home, MatchJobTest.joinMatch("1"));
        Lanravo.reportScore(game, new BigDecimal(10));
        Lanravo.reportScore(game, new BigDecimal(20));
        shadowOf(Looper.getMainLooper()).idle();
        Intent second = shadowOf(game).getNextStartedActivity();
        while (second.getParcelableExtra("plow_match") != null) {
            second = shadowOf(game).getNextStartedActivity();
        }
        HomeActivity again = MatchJobTest.openHome(second);
        TestSupport.await(() -> again.getReactInstanceManager().getCurrentReactContext() != null);
        boolean asked = false;
        for (Object[] event : again.getReactInstanceManager().getCurrentReactContext().getEmittedEvents()) {
            asked |= "DisplayWelcomeBack".equals(event[0]);
        }
        assertTrue(asked);
    }

    @Test
    public void aReplayOpensFromJsAndFromAScoreboardIntent() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        JsonObject record = MatchJobTest.joinMatch("1");
        ReadableMap player = MatchJobTest.toMap(record.getAsJsonArray("players").get(0));
        LanravoModule.getInstance().gotoReplay(MatchJobTest.toMap(record), player, player);
        shadowOf(Looper.getMainLooper()).idle();
        WatchReplayFragment replay = find(home, WatchReplayFragment.class);
        assertEquals(Lanravo.currentUserDisplayName(home), ((TextView) replay.getView().findViewById(R.id.myNameTextView)).getText().toString());
        replay.getView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(home, WatchReplayFragment.class));

        // as EventScoreboardViewHolder.showReplay asks for it
        Match match = Match.createFromReadableMap(MatchJobTest.toMap(record));
        Intent intent = new Intent(home, HomeActivity.class);
        intent.putParcelableArrayListExtra("plow_players", new ArrayList<>(match.getPlayers()));
        intent.putExtra("plow_type", HomeActivity.SHOW_CUSTOM_REPLAY);
        intent.putExtra("plow_match", match);
        HomeActivity replayHost = MatchJobTest.openHome(intent);
        TestSupport.await(() -> find(replayHost, WatchReplayFragment.class) != null);
    }

    @Test
    public void aReplayPlaysFullScreenFromItsVideoControls() throws Exception {
        // what the device's player knows of the video shown for a player without a replay
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("https://s3.amazonaws.com/lanravo-replay-dev/no_replay_found.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        JsonObject record = MatchJobTest.joinMatch("1");
        LanravoModule.getInstance().gotoReplay(MatchJobTest.toMap(record), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        WatchReplayFragment replay = find(home, WatchReplayFragment.class);
        // the device creates the video surface
        replay.surfaceCreated(((SurfaceView) replay.getView().findViewById(R.id.my_video_surface_view)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = replay.getView().findViewById(R.id.my_video_frame_layout);
        frame.performClick();
        VideoControllerView controls = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof VideoControllerView) {
                controls = (VideoControllerView) frame.getChildAt(i);
            }
        }
        ViewGroup bar = (ViewGroup) controls.getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent fullScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), fullScreen.getComponent().getClassName());
        Robolectric.buildActivity(FullScreenVideoActivity.class, fullScreen).setup().pause().stop().destroy();
        // back from full screen, the device creates the surface again
        replay.surfaceCreated(((SurfaceView) replay.getView().findViewById(R.id.my_video_surface_view)).getHolder());
    }

    static <T extends Fragment> T find(HomeActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
