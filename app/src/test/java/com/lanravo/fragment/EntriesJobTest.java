package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lanravo.MatchJobTest;
import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.PurchaseEntriesDialog;
import com.lanravo.model.Tournament;
import com.lanravo.server.GameServer;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntriesJobTest {

    @After
    public void unpaidAgain() {
        GameServer.setCardsChargedForTest(false);
        PaymentActivity.setConfirmationForTest(null);
    }

    /**
     * From home, the live event's offers (the first has ended): the player picks the second row
     * shown, which is the event's third offer, pays by card, which is kept, and the confirmation shows
     * the entries the server counts. A second purchase counts the entries held and pays with the kept card.
     */
    @Test
    public void thePickedOfferIsBoughtAndTheServersEntriesAreShown() throws Exception {
        GameServer.setCardsChargedForTest(true);
        HomeActivity home = SignedInHome.open();
        View screen = pickSecondOffer(home);
        assertEquals("Ten entries", ((TextView) screen.findViewById(R.id.tier_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.skz_credit_card_input)).setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.skz_credit_card_expire)).setText("12/30");
        ((EditText) screen.findViewById(R.id.skz_credit_card_cvv)).setText("123");
        EditText zip = screen.findViewById(R.id.skz_credit_card_zip);
        zip.setText("12345");
        ((CheckBox) screen.findViewById(R.id.skz_credit_card_save_info)).setChecked(true);
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.skz_btn_deposit_submit).performClick();

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof PurchaseEntriesConfirmFragment);
        TextView total = MoneyJobs.shown(home).getView().findViewById(R.id.total_entries);
        assertEquals("10", total.getText().toString());

        View again = pickSecondOffer(home);
        assertEquals("20", ((TextView) again.findViewById(R.id.skz_entries_total_num)).getText().toString());
        again.findViewById(R.id.skz_btn_deposit_submit).performClick();
        TestSupport.await(() -> MoneyJobs.shown(home) != null && MoneyJobs.shown(home).getView() != again
                && MoneyJobs.shown(home) instanceof PurchaseEntriesConfirmFragment);
        assertEquals("20", ((TextView) MoneyJobs.shown(home).getView().findViewById(R.id.total_entries)).getText().toString());
    }

    /** PayPal pays (the test's own call): its result buys the picked offer's entries with no submit. */
    @Test
    public void aPayPalPaymentBuysThePickedEntries() throws Exception {
        HomeActivity home = SignedInHome.open();
        View screen = pickSecondOffer(home);
        PaymentActivity.setConfirmationForTest(new PaymentConfirmation(new ProofOfPayment("PAY-E")));
        screen.findViewById(R.id.skz_deposit_btn_paypal).performClick();
        MoneyJobs.runStartedForResult(home);

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof PurchaseEntriesConfirmFragment);
        TextView total = MoneyJobs.shown(home).getView().findViewById(R.id.total_entries);
        assertEquals("10", total.getText().toString());
    }

    /**
     * The live event, which has no minimum age, keeps its offers through its own parcel; one whose
     * offers are null has none to show.
     */
    @Test
    public void theLiveEventsOffersOutlastAParcel() throws Exception {
        SignedInHome.signUp();
        JsonObject record = MatchJobTest.request("GET", "/v1/tournaments/3", null).getAsJsonObject();
        Parcel parcel = Parcel.obtain();
        Tournament.createFromReadableMap(MatchJobTest.toMap(record)).getLiveEvent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Tournament.LiveEvent copy = Tournament.LiveEvent.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.getValidOffers().size());
        assertEquals("Ten entries", copy.getValidOffers().get(1).getTitle());

        record.getAsJsonObject("live_event").add("ticket_offers", JsonNull.INSTANCE);
        assertEquals(0, Tournament.createFromReadableMap(MatchJobTest.toMap(record)).getLiveEvent().getValidOffers().size());
    }

    /** JS opens the entries of tournament 3 as it hands it over; the second row shown is picked and confirmed. */
    private static View pickSecondOffer(HomeActivity home) throws Exception {
        home.gotoDestination("PurchaseEntries", null, MatchJobTest.toMap(MatchJobTest.request("GET", "/v1/tournaments/3", null)));
        TestSupport.await(() -> home.getSupportFragmentManager().findFragmentByTag(PurchaseEntriesDialog.TAG) != null);
        PurchaseEntriesDialog dialog = (PurchaseEntriesDialog) home.getSupportFragmentManager().findFragmentByTag(PurchaseEntriesDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = dialog.getDialog().findViewById(R.id.match_tiers);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.getDialog().findViewById(R.id.confirm_purchase_button).performClick();
        return MoneyJobs.shown(home).getView();
    }
}
