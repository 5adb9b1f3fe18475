package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;
import com.lanravo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TauntJobTest {

    @After
    public void chargeNoCards() {
        GameServer.setCardsChargedForTest(false);
    }

    private static LanravoUser user() {
        return (LanravoUser) Analytics.loadObject(RuntimeEnvironment.getApplication(), "CURRENT_USER");
    }

    /** The player's own profile, and the taunt screen its taunt opens. */
    private static Intent tauntIntent;

    private static TauntActivity taunts(ProfileActivity[] profile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", user().username);
        profile[0] = Player002.open(ProfileActivity.class, intent);
        TestSupport.await(() -> profile[0].findViewByName("lanravoLoadedView").getVisibility() == View.VISIBLE);
        profile[0].findViewByName("lanravoTauntContainer").performClick();
        tauntIntent = shadowOf(profile[0]).getNextStartedActivityForResult().intent;
        TauntActivity taunts = Player002.open(TauntActivity.class, tauntIntent);
        ListView list = (ListView) taunts.findViewByName("lanravoListView");
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return taunts;
    }

    private static View dialogButton(AlertDialog dialog, TauntActivity taunts, String name) {
        return dialog.getWindow().getDecorView().findViewById(taunts.getResourceResolver().getViewId(name));
    }

    @Test
    public void aTauntIsActivatedAndAnotherBoughtWithPoints() {
        GameServer.setCardsChargedForTest(true);
        DepositJobTest.payByCard(DepositJobTest.openDeposit()); // its offer brings 100 points
        TestSupport.await(() -> user().pointsBalance == 100);
        ProfileActivity[] profile = new ProfileActivity[1];
        TauntActivity taunts = taunts(profile);
        ListView list = (ListView) taunts.findViewByName("lanravoListView");
        TextView shown = (TextView) taunts.findViewByName("lanravoTauntText");

        list.performItemClick(null, 0, 0);
        TestSupport.await(() -> "Good game!".equals(shown.getText().toString()));

        list.performItemClick(null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        dialogButton(confirm, taunts, "lanravoDialogPositive").performClick();
        TestSupport.await(() -> "Too easy.".equals(shown.getText().toString()));
        assertEquals(0, user().pointsBalance);

        taunts.onBackPressed();
        shadowOf(profile[0]).receiveResult(tauntIntent, shadowOf(taunts).getResultCode(), shadowOf(taunts).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(taunts).getResultCode());
        assertEquals("\"Too easy.\"", ((TextView) profile[0].findViewByName("lanravoTauntText")).getText().toString());
    }

    @Test
    public void aTauntBeyondThePlayersPointsIsNotBought() {
        Player002.signUp("poor");
        TauntActivity taunts = taunts(new ProfileActivity[1]);
        int mark = Player002.serverLogMark();
        ((ListView) taunts.findViewByName("lanravoListView")).performItemClick(null, 1, 1);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(taunts.getResourceResolver().getString("lanravo_i4_taunt_purchase_error"),
                ((TextView) dialogButton(error, taunts, "lanravoDialogTitle")).getText().toString());
        assertFalse(Player002.serverLogSince(mark).contains("TAUNTS_PURCHASE"));
    }
}
