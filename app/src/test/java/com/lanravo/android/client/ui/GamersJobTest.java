package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamersJobTest {

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    private static ProfileActivity profile(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", username);
        ProfileActivity profile = Player002.open(ProfileActivity.class, intent);
        TestSupport.await(() -> profile.findViewByName("lanravoLoadedView").getVisibility() == View.VISIBLE);
        return profile;
    }

    private static GamersActivity gamers() {
        GamersActivity gamers = Player002.open(GamersActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamersActivity.class));
        ExpandableListView list = (ExpandableListView) gamers.findViewByName("lanravoGamersListView");
        TestSupport.await(() -> list.getExpandableListAdapter() != null && gamers.findViewByName("lanravoGamersProgressView").getVisibility() != View.VISIBLE);
        return gamers;
    }

    /** The search field, focused as when typed into (Robolectric's window reports focus only when told). */
    private static EditText typeIn(GamersSearchActivity search) {
        EditText query = (EditText) search.findViewByName("lanravoGamersSearchQuery");
        query.requestFocus();
        shadowOf(search).setCurrentFocus(query);
        return query;
    }

    @Test
    public void aGamerIsFoundAddedListedHiddenAndRemoved() {
        Player002.signUp("gamer");
        String gamer = user().username;
        Player002.signUp("finder");

        GamersSearchActivity search = Player002.open(GamersSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamersSearchActivity.class));
        typeIn(search).setText(gamer);
        search.findViewByName("lanravoGamersSearchBtn").performClick();
        ListView results = (ListView) search.findViewByName("lanravoGamersSearchListView");
        TestSupport.await(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(gamer, open.getStringExtra("username"));

        ProfileActivity profile = profile(gamer);
        TestSupport.await(() -> profile.findViewByName("lanravoPlayerAdd").getVisibility() == View.VISIBLE);
        profile.findViewByName("lanravoPlayerAdd").performClick();
        TestSupport.await(() -> profile.findViewByName("lanravoPlayerRemove").getVisibility() == View.VISIBLE);

        GamersActivity gamers = gamers();
        ExpandableListView list = (ExpandableListView) gamers.findViewByName("lanravoGamersListView");
        TestSupport.await(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        int mark = Player002.serverLogMark();
        View recent = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        recent.findViewById(gamers.getResourceResolver().getViewId("lanravoListItemGamerAction")).performClick();
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("GAMERS_HIDE 200"));

        ProfileActivity again = profile(gamer);
        TestSupport.await(() -> Player002.serverLogSince(mark).contains("GAMERS_NOTED 200"));
        again.findViewByName("lanravoPlayerAdd").performClick();
        TestSupport.await(() -> again.findViewByName("lanravoPlayerRemove").getVisibility() == View.VISIBLE);
        again.findViewByName("lanravoPlayerRemove").performClick();
        TestSupport.await(() -> again.findViewByName("lanravoPlayerAdd").getVisibility() == View.VISIBLE);
        assertTrue(Player002.serverLogSince(mark).contains("GAMERS_REMOVE 200"));
    }

    @Test
    public void anEmptySearchSendsNothing() {
        Player002.signUp("searcher");
        GamersSearchActivity search = Player002.open(GamersSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), GamersSearchActivity.class));
        int mark = Player002.serverLogMark();
        typeIn(search);
        search.findViewByName("lanravoGamersSearchBtn").performClick();
        Intent error = shadowOf(search).getNextStartedActivity();
        assertEquals(LanravoDialogActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(!Player002.serverLogSince(mark).contains("GAMERS_SEARCH"));
    }
}
