package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.dialog.PurchaseEntriesDialog;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class EntriesJobTest {

    @After
    public void cardsRefusedAgain() {
        GameServer.setCardsChargedForTest(false);
    }

    /**
     * The live event's offers (the first has ended): the player picks the second row shown, which is
     * the event's third offer, pays by card, and the confirmation shows the entries the server counts.
     */
    @Test
    public void thePickedOfferIsBoughtAndTheServersEntriesAreShown() {
        GameServer.setCardsChargedForTest(true);
        final HomeActivity home = SignedInHome.open();
        final Store store = MoneyJobs.store(home);
        final Tournament tournament = tournament(home, 3);
        PurchaseEntriesDialog dialog = PurchaseEntriesDialog.newInstance(tournament.getLiveEvent());
        dialog.setContect(home);
        dialog.setPurchaseEntriesListener(offer -> home.navigateTo(
                PurchaseEntriesFragment.newInstance(offer, store.getStoredCard(), tournament, store.getPayPalCredentials())));
        dialog.show(home.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = dialog.getDialog().findViewById(R.id.match_tiers);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.getDialog().findViewById(R.id.confirm_purchase_button).performClick();

        android.view.View screen = MoneyJobs.shown(home).getView();
        assertEquals("Ten entries", ((TextView) screen.findViewById(R.id.tier_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.skz_credit_card_input)).setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.skz_credit_card_expire)).setText("12/30");
        ((EditText) screen.findViewById(R.id.skz_credit_card_cvv)).setText("123");
        EditText zip = screen.findViewById(R.id.skz_credit_card_zip);
        zip.setText("12345");
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.skz_btn_deposit_submit).performClick();

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof PurchaseEntriesConfirmFragment);
        TextView total = MoneyJobs.shown(home).getView().findViewById(R.id.total_entries);
        assertEquals("10", total.getText().toString());
    }

    static Tournament tournament(HomeActivity home, long id) {
        final Tournament[] found = {null};
        ApiClient.getInstance(home).api().getTournament(id, new Callback<Tournament>() {
            @Override
            public void success(Tournament tournament, Response response) {
                found[0] = tournament;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.await(() -> found[0] != null);
        return found[0];
    }
}
