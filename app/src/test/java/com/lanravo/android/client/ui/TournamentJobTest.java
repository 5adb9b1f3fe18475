package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.lanravo.CurrentTournament;
import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.Tournament;
import com.lanravo.android.client.Analytics;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.server.GameServer;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** 002's tournament jobs: the lobby, a tournament's details, the join, the synchronous wait and leave. */
@RunWith(RobolectricTestRunner.class)
public class TournamentJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Player002.signUp("tournament");
    }

    @After
    public void chargeNoCards() {
        GameServer.setCardsChargedForTest(false);
    }

    private Intent next() {
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The lobby's first tournament that is (or is not) synchronous, its details, then its enter button; returns what that opened. */
    private Intent enterFromTheLobby(boolean synchronous) {
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        Gallery gallery = (Gallery) lobby.findViewByName("lanravoTournamentInfoGallery");
        TestSupport.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        shadowOf(app).clearNextStartedActivities();
        int position = 0;
        while (((Tournament) gallery.getAdapter().getItem(position)).synchronous != synchronous) position++;
        View row = gallery.getAdapter().getView(position, null, gallery);
        row.findViewById(lobby.getResourceResolver().getViewId("lanravoTournamentInfo")).performClick();
        Intent detailsIntent = parcelled(next());
        assertEquals(TournamentDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        TournamentDetailsActivity details = Player002.open(TournamentDetailsActivity.class, detailsIntent);
        details.findViewByName("lanravoTournamentDetailsEnter").performClick();
        return next();
    }

    @Test
    public void aJoinFromTheLobbyStartsTheHostsGame() {
        Intent enter = enterFromTheLobby(false);
        assertEquals(ConfirmJoinDialogActivity.class.getName(), enter.getComponent().getClassName());
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class, enter);
        confirm.getActionButton().performClick();
        assertFalse(confirm.isFinishing()); // open until the join's result
        Intent game = next();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("startGame", false));
        CurrentTournament joined = (CurrentTournament) Analytics.loadObject(app, "CURRENT_TOURNAMENT");
        assertEquals(1, joined.tournamentId);
        TestSupport.await(confirm::isFinishing);
    }
    /** The intent as the system hands it to the screen it starts: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        back.setExtrasClassLoader(Tournament.class.getClassLoader());
        return back;
    }

    /** The lobby's tournament at index: the server's practice, head to head, cash duel and duel, in turn. */
    private Tournament fromTheLobby(int index) {
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        Gallery gallery = (Gallery) lobby.findViewByName("lanravoTournamentInfoGallery");
        TestSupport.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 2);
        return (Tournament) gallery.getAdapter().getItem(index);
    }

    @Test
    public void aCashJoinIsRefusedOnARootedDevice() throws Exception {
        ShadowBuild.setTags("test-keys");
        Tournament cash = fromTheLobby(2);
        assertTrue(cash.hasCashEntryFee());
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class,
                new Intent(app, ConfirmJoinDialogActivity.class).putExtra("tournament", cash));
        Analytics.deleteObject(app, new CurrentTournament(new JSONObject("{}")));
        shadowOf(app).clearNextStartedActivities();
        confirm.getActionButton().performClick();
        // the cash PIN is asked first; a player with no PIN passes (result 2)
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 2, null);
        assertEquals(RootDialogActivity.class.getName(), next().getComponent().getClassName());
        assertNull(Analytics.loadObject(app, "CURRENT_TOURNAMENT"));
    }

    /** A player with $22 (a $20 card deposit and its bonus) joins the cash duel: its $1 fee leaves $21. */
    @Test
    public void aCashJoinTakesTheEntryFee() {
        GameServer.setCardsChargedForTest(true);
        DepositJobTest.payByCard(DepositJobTest.openDeposit());
        TestSupport.await(() -> ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).balance == 22.0);
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class,
                new Intent(app, ConfirmJoinDialogActivity.class).putExtra("tournament", fromTheLobby(2)));
        shadowOf(app).clearNextStartedActivities();
        confirm.getActionButton().performClick();
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 2, null); // no PIN
        TestSupport.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity(); // past the PIN screen
            return started != null && ExampleGameActivity.class.getName().equals(started.getComponent().getClassName());
        });
        fromTheLobby(2); // the lobby's reply carries the player
        TestSupport.await(() -> ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).balance == 21.0);
    }

    @Test
    public void theSynchronousScreenJoinsWaitsAndLeaves() {
        Tournament sync = fromTheLobby(1);
        assertTrue(sync.synchronous); // the server's head-to-head tournament starts when its players are in
        TournamentStatusSyncActivity screen = Player002.open(TournamentStatusSyncActivity.class,
                new Intent(app, TournamentStatusSyncActivity.class).putExtra("tournament", sync));
        View join = screen.findViewByName("lanravoTournamentStatusSyncJoinButton");
        join.performClick();
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_TOURNAMENT") != null && join.isEnabled());
        assertNull(shadowOf(app).peekNextStartedActivity()); // no game yet: it waits for the start
        join.performClick();
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_TOURNAMENT") == null && join.isEnabled());
    }

    @Test
    public void theFullSynchronousTournamentStartsThroughTheMessageQueue() {
        TournamentStatusSyncActivity first = Player002.open(TournamentStatusSyncActivity.class, enterFromTheLobby(true));
        ListView players = (ListView) first.findViewByName("lanravoTournamentStatusSyncPlayers");
        TestSupport.await(() -> players.getAdapter() != null); // the status reply is in
        View join = first.findViewByName("lanravoTournamentStatusSyncJoinButton");
        join.performClick();
        TestSupport.await(() -> Analytics.loadObject(app, "CURRENT_TOURNAMENT") != null && join.isEnabled());
        Player002.signUp("second");
        TournamentStatusSyncActivity second = Player002.open(TournamentStatusSyncActivity.class, enterFromTheLobby(true));
        TestSupport.await(() -> ((ListView) second.findViewByName("lanravoTournamentStatusSyncPlayers")).getAdapter() != null);
        second.findViewByName("lanravoTournamentStatusSyncJoinButton").performClick();
        TestSupport.await(() -> players.getAdapter().getCount() == 2); // the first sees the second join
        // each player's client hears the start; the screen starts the game after its countdown
        TestSupport.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "TOURNAMENT_GAME_START".equals(i.getStringExtra("BROADCAST_ACTION"))).count() == 2);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent game = next();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("startGame", false));
        // started from the stored tournament, with the tournament's rules
        assertEquals(Collections.singletonMap("Score", "Highest score wins"), game.getSerializableExtra("gameRules"));
    }
}
