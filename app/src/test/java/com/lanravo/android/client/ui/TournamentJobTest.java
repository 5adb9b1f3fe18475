package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import com.lanravo.CurrentTournament;
import com.lanravo.TestSupport;
import com.lanravo.Tournament;
import com.lanravo.android.client.Analytics;
import com.lanravo.example.ExampleGameActivity;

import org.json.JSONObject;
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

    private Intent next() {
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The lobby's first tournament's details, then its enter button; returns the confirm dialog's intent. */
    private Intent enterFromTheLobby() {
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        Gallery gallery = (Gallery) lobby.findViewByName("lanravoTournamentInfoGallery");
        TestSupport.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        shadowOf(app).clearNextStartedActivities();
        View row = gallery.getAdapter().getView(0, null, gallery);
        row.findViewById(lobby.getResourceResolver().getViewId("lanravoTournamentInfo")).performClick();
        Intent detailsIntent = next();
        assertEquals(TournamentDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        TournamentDetailsActivity details = Player002.open(TournamentDetailsActivity.class, detailsIntent);
        details.findViewByName("lanravoTournamentDetailsEnter").performClick();
        Intent confirm = next();
        assertEquals(ConfirmJoinDialogActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    @Test
    public void aJoinFromTheLobbyStartsTheHostsGame() {
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class, enterFromTheLobby());
        confirm.getActionButton().performClick();
        assertFalse(confirm.isFinishing()); // open until the join's result
        Intent game = next();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("startGame", false));
        CurrentTournament joined = (CurrentTournament) Analytics.loadObject(app, "CURRENT_TOURNAMENT");
        assertEquals(1, joined.tournamentId);
        TestSupport.await(confirm::isFinishing);
    }

    @Test
    public void aCashJoinIsRefusedOnARootedDevice() throws Exception {
        ShadowBuild.setTags("test-keys");
        Tournament cash = new Tournament(new JSONObject("{\"id\":1,\"templateId\":1,\"name\":\"Cash\",\"entryFee\":1.0}"));
        ConfirmJoinDialogActivity confirm = Player002.open(ConfirmJoinDialogActivity.class,
                new Intent(app, ConfirmJoinDialogActivity.class).putExtra("tournament", cash));
        Analytics.deleteObject(app, new CurrentTournament(new JSONObject("{}")));
        shadowOf(app).clearNextStartedActivities();
        confirm.onActivityResult(1, 1, null); // the cash PIN was given
        assertEquals(RootDialogActivity.class.getName(), next().getComponent().getClassName());
        assertNull(Analytics.loadObject(app, "CURRENT_TOURNAMENT"));
    }

    @Test
    public void theSynchronousScreenJoinsWaitsAndLeaves() {
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        Gallery gallery = (Gallery) lobby.findViewByName("lanravoTournamentInfoGallery");
        TestSupport.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        Tournament sync = (Tournament) gallery.getAdapter().getItem(gallery.getAdapter().getCount() - 1);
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
}
