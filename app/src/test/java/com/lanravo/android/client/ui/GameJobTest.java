package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.CurrentTournament;
import com.lanravo.LanravoUser;
import com.lanravo.LogLevel;
import com.lanravo.Logging;
import com.lanravo.R;
import com.lanravo.RandomProvider;
import com.lanravo.TestSupport;
import com.lanravo.Tournament;
import com.lanravo.activity.SignedInHome;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.Lanravo;
import com.lanravo.example.ExampleActivity;
import com.lanravo.example.ExampleGameActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** 002's match from the host game: the start broadcast into its game, the heartbeat, the final score and its results, an abort, the history. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Player002.signUp("game");
    }

    private Intent next(Class<?> expected) {
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first started activity of the class, past those started before it (the results' prompts for a new player). */
    private Intent nextOf(Class<?> expected) {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && expected.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    private ExampleGameActivity play() {
        return play(0);
    }

    /** The host game starts 002, the player joins the lobby's tournament at index; returns the game the start broadcast opened. */
    private ExampleGameActivity play(int index) {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        Gallery gallery = (Gallery) lobby.findViewByName("lanravoTournamentInfoGallery");
        TestSupport.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        Tournament tournament = (Tournament) gallery.getAdapter().getItem(index);
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class,
                new Intent(app, ConfirmJoinDialogActivity.class).putExtra("tournament", tournament));
        shadowOf(app).clearNextStartedActivities();
        confirm.getActionButton().performClick();
        return Robolectric.buildActivity(ExampleGameActivity.class, next(ExampleGameActivity.class)).setup().get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theFinalScoreIsSubmittedAndShownInTheResultsWhichOfferAnotherGame() {
        ExampleGameActivity game = play();
        game.findViewById(R.id.example_tap).performClick();
        String score = ((TextView) game.findViewById(R.id.example_score)).getText().toString().replace("Score: ", "");
        game.findViewById(R.id.example_finish).performClick();
        Player002.open(SubmitGameResultDialogActivity.class, next(SubmitGameResultDialogActivity.class));
        TournamentResultsActivity results = Player002.open(TournamentResultsActivity.class, next(TournamentResultsActivity.class));
        ListView list = (ListView) results.findViewByName("lanravoListView");
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String username = ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username;
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown |= shows(row, username) && shows(row, score);
        }
        assertTrue(shown);
        assertNull(Analytics.loadObject(app, "CURRENT_TOURNAMENT"));
        results.findViewByName("lanravoPlayAgainButton").performClick();
        PlayAgainDialogActivity again = Player002.open(PlayAgainDialogActivity.class, nextOf(PlayAgainDialogActivity.class));
        again.findViewByName("lanravoDialogActionButton").performClick();
        nextOf(ExampleGameActivity.class);
    }

    @Test
    public void theResultsOfferADepositOnceThenShowTheList() {
        // a player who chose a username (started, not resumed: resumed, its rays would animate without end)
        UpdateUsernamePromptActivity prompt = Robolectric.buildActivity(UpdateUsernamePromptActivity.class,
                new Intent(app, UpdateUsernamePromptActivity.class)).create().start().get();
        TestSupport.await(() -> prompt.findViewByName("lanravoNewUsername") != null);
        String username = "player" + System.nanoTime();
        ((EditText) prompt.findViewByName("lanravoNewUsername")).setText(username);
        prompt.findViewByName("lanravoPromptUsernameConfirm").performClick();
        TestSupport.await(() -> username.equals(((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username));
        play().findViewById(R.id.example_finish).performClick();
        Player002.open(SubmitGameResultDialogActivity.class, next(SubmitGameResultDialogActivity.class));
        Intent results = next(TournamentResultsActivity.class);
        Player002.open(TournamentResultsActivity.class, results);
        DepositOfferPromptActivity offer = Robolectric.buildActivity(DepositOfferPromptActivity.class, nextOf(DepositOfferPromptActivity.class)).create().start().get();
        TestSupport.await(() -> offer.findViewByName("lanravoPromptDepositCancel") != null);
        offer.findViewByName("lanravoPromptDepositCancel").performClick(); // "No thanks"
        TournamentResultsActivity again = Player002.open(TournamentResultsActivity.class, results);
        TestSupport.await(() -> again.findViewByName("lanravoLoadedView").getVisibility() == View.VISIBLE);
    }

    /** Two players in the duel; the winner's results prompt once for a username, then show the list and the winner's congrats. */
    @Test
    public void theWinnersResultsPromptOnceThenShowTheCongrats() {
        play(3).findViewById(R.id.example_finish).performClick();
        Player002.open(SubmitGameResultDialogActivity.class, next(SubmitGameResultDialogActivity.class));
        next(TournamentResultsActivity.class);
        Player002.signUp("winner");
        ExampleGameActivity game = play(3);
        game.findViewById(R.id.example_tap).performClick(); // the same draw as the first player's, and ten more
        game.findViewById(R.id.example_finish).performClick();
        Player002.open(SubmitGameResultDialogActivity.class, next(SubmitGameResultDialogActivity.class));
        Intent results = next(TournamentResultsActivity.class);
        Player002.open(TournamentResultsActivity.class, results);
        nextOf(UpdateUsernamePromptActivity.class);
        TournamentResultsActivity again = Player002.open(TournamentResultsActivity.class, results);
        assertEquals(1, nextOf(CongratsModalActivity.class).getIntExtra("tournamentRank", 0));
        assertEquals(View.VISIBLE, again.findViewByName("lanravoLoadedView").getVisibility());
    }

    @Test
    public void theResumedGamesHeartbeatCarriesTheScoreAndPublisherValues() throws Exception {
        Logging.minLevel = LogLevel.DEBUG; // the program logs each request it sends
        try {
            ExampleGameActivity game = play();
            game.findViewById(R.id.example_tap).performClick();
            HashMap<String, Object> values = new HashMap<>();
            values.put("level", "3");
            Lanravo.reportPublisherDefinedValues(game, values);
            TestSupport.await(() -> ShadowLog.getLogsForTag("LANRAVO").stream().anyMatch(l -> l.msg.contains("path=HEARTBEAT")));
            String sent = ShadowLog.getLogsForTag("LANRAVO").stream().filter(l -> l.msg.contains("path=HEARTBEAT")).findFirst().get().msg;
            String pulse = URLDecoder.decode(sent.replaceAll(".*pulse=([^&]*).*", "$1"), "UTF-8");
            JSONObject json = new JSONObject(pulse);
            assertTrue(json.getJSONObject("metrics").has("score"));
            assertEquals("3", json.getJSONObject("publisherDefinedValues").getString("level"));
        } finally {
            Logging.minLevel = LogLevel.ERROR;
        }
    }

    @Test
    public void abortingReturnsToTheResultsOrStaysInTheGame() {
        ExampleGameActivity game = play();
        CurrentTournament joined = (CurrentTournament) Analytics.loadObject(app, "CURRENT_TOURNAMENT");
        game.findViewById(R.id.example_give_up).performClick();
        Intent results = next(TournamentResultsActivity.class);
        assertEquals(joined.tournamentId, results.getIntExtra("tournamentId", -1));
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_TOURNAMENT") == null); // after the server took status 2
        TournamentResultsActivity screen = Player002.open(TournamentResultsActivity.class, results);
        ListView list = (ListView) screen.findViewByName("lanravoListView");
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        ExampleGameActivity second = play();
        Lanravo.abortGame(second, false);
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_TOURNAMENT") == null);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void bothPlayersOfATournamentDrawTheSameNumbers() throws Exception {
        String first = ((TextView) play().findViewById(R.id.example_rules)).getText().toString();
        Player002.signUp("second");
        String second = ((TextView) play().findViewById(R.id.example_rules)).getText().toString();
        assertEquals(first, second); // the game's bonus is its first draw from Lanravo.getRandom()

        double next = Lanravo.random();
        RandomProvider.seedFrom(new CurrentTournament(new JSONObject("{\"tournamentId\":8}")));
        Lanravo.getRandom().nextInt(10);
        assertNotEquals(next, Lanravo.random(), 0); // another tournament, other numbers
    }

    @Test
    public void theHistoryListsThePlayedGame() {
        ExampleGameActivity game = play();
        game.findViewById(R.id.example_finish).performClick();
        Player002.open(SubmitGameResultDialogActivity.class, next(SubmitGameResultDialogActivity.class));
        next(TournamentResultsActivity.class);
        String username = ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username;
        GameHistoryActivity history = Player002.open(GameHistoryActivity.class,
                new Intent(app, GameHistoryActivity.class).putExtra("username", username));
        ExpandableListView list = (ExpandableListView) history.findViewByName("lanravoGameHistoryExpandableListView");
        TestSupport.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // the tournament waits for its other players, so the game's place shows as "?"
        int group = 0;
        while (list.getExpandableListAdapter().getChildrenCount(group) == 0) {
            group++;
        }
        View row = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lanravoPlaceViewUnknown).getVisibility());
        // the history's second fetch answers and its list is laid out while this test's
        // application still stands
        long answered = System.currentTimeMillis() + 1000;
        SignedInHome.await(() -> System.currentTimeMillis() > answered);
    }
}
