package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.lanravo.Lanravo;
import com.lanravo.MatchJobTest;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.react.LanravoModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobTest {

    @After
    public void tearDown() {
        MatchJobTest.closeHomes();
    }

    @Test
    public void leaderboardsUnlockThenCongratulateTheWinnerAndHighlightTheirRow() throws Exception {
        HomeActivity home = MatchJobTest.signUpAndOpenHome();
        JsonObject match = MatchJobTest.joinMatch("1");
        ExampleGameActivity game = MatchJobTest.playGame(home, match);
        Lanravo.reportScore(game, new BigDecimal(1000000));
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity after = MatchJobTest.openHome(shadowOf(game).getNextStartedActivity());
        TestSupport.await(() -> "FINISHED".equals(MatchJobTest.player(match).get("state").getAsString()));

        WritableNativeMap frame = new WritableNativeMap();
        frame.putDouble("x", 0);
        frame.putDouble("y", 0);
        frame.putDouble("width", 320);
        frame.putDouble("height", 480);
        LanravoModule.getInstance().gotoDestination("Leagues", frame, null);
        TestSupport.await(() -> after.getSupportFragmentManager().findFragmentByTag("tutorial") != null);

        // the next visit shows the boards, and the finished one's congratulations once
        ((DialogFragment) after.getSupportFragmentManager().findFragmentByTag("tutorial")).dismiss();
        after.getSupportFragmentManager().beginTransaction().remove(after.getSupportFragmentManager().findFragmentByTag("LEAGUES")).commit();
        shadowOf(Looper.getMainLooper()).idle();
        after.gotoLeagues();
        TestSupport.await(() -> after.findViewById(R.id.skz_leaderboard_congrats_next) != null);
        after.findViewById(R.id.skz_leaderboard_congrats_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View winners = ((DialogFragment) after.getSupportFragmentManager().findFragmentByTag("winners")).getView();
        assertEquals(R.drawable.bg_rankings_highlight, shadowOf(winners.findViewById(R.id.skz_leader_winner_1_bg).getBackground()).getCreatedFromResId());
        assertNull(winners.findViewById(R.id.skz_leader_winner_1_winnings).getBackground());
    }
}
