package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.api.ApiClient;
import com.lanravo.model.Store;
import com.lanravo.model.Transaction;
import com.lanravo.server.GameServer;
import com.lanravo.util.LanravoUserPreferences;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class DepositJobTest {

    @After
    public void unpaidAgain() {
        PaymentActivity.setConfirmationForTest(null);
        GameServer.setCardsChargedForTest(false);
    }

    /** Cards charged (the test's own call): a first card deposit keeps its card, which the next deposit shows and pays with. */
    @Test
    public void aKeptCardPaysTheNextDeposit() {
        GameServer.setCardsChargedForTest(true);
        HomeActivity home = SignedInHome.open();
        Store.Offer offer = MoneyJobs.store(home).getOffers().get(1);
        MoneyJobs.openDeposit(home, offer);
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositFragment);
        View screen = MoneyJobs.shown(home).getView();
        screen.findViewById(R.id.skz_deposit_btn_credit_card).performClick();
        ((EditText) screen.findViewById(R.id.skz_credit_card_input)).setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.skz_credit_card_expire_month)).setText("12");
        ((EditText) screen.findViewById(R.id.skz_credit_card_expire_year)).setText("30");
        ((EditText) screen.findViewById(R.id.skz_credit_card_cvv)).setText("123");
        EditText zip = screen.findViewById(R.id.skz_credit_card_zip);
        zip.setText("12345");
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.skz_btn_deposit_submit).performClick();
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositConfirmFragment);

        MoneyJobs.openDeposit(home, offer);
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositFragment);
        View second = MoneyJobs.shown(home).getView();
        assertEquals("Card ending in 1111", ((TextView) second.findViewById(R.id.skz_credit_card_stored_last4)).getText().toString());
        second.findViewById(R.id.skz_btn_deposit_submit).performClick();
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositConfirmFragment);
        TextView newBalance = MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_confirm_balance_new);
        assertEquals("$44.00", newBalance.getText().toString());
        TestSupport.await(() -> LanravoUserPreferences.instance(home).getUser().getCashBalance() == 44.0);
    }

    /** The store's 20 + 2 bonus offer, paid with PayPal: the server keeps the deposit and the confirmation shows the new balance. */
    @Test
    public void aPayPalDepositIsConfirmedWithTheServersBalance() {
        HomeActivity home = SignedInHome.open();
        Store store = MoneyJobs.store(home);
        MoneyJobs.openDeposit(home, store.getOffers().get(1));
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositFragment);
        PaymentActivity.setConfirmationForTest(new PaymentConfirmation(new ProofOfPayment("PAY-1")));
        MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_btn_paypal).performClick();
        MoneyJobs.runStartedForResult(home);

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositConfirmFragment);
        TextView newBalance = MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_confirm_balance_new);
        assertEquals("$22.00", newBalance.getText().toString());
        TestSupport.await(() -> LanravoUserPreferences.instance(home).getUser().getCashBalance() == 22.0);
    }

    /** PayPal answers unpaid (cancelled): no transaction is made and the deposit screen stays, still offering the ways to pay. */
    @Test
    public void anUnpaidPayPalPaymentMakesNoTransaction() {
        HomeActivity home = SignedInHome.open();
        Store store = MoneyJobs.store(home);
        MoneyJobs.openDeposit(home, store.getOffers().get(0));
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositFragment);
        MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_btn_paypal).performClick();
        MoneyJobs.runStartedForResult(home);

        assertTrue(MoneyJobs.shown(home) instanceof DepositFragment);
        assertEquals(View.VISIBLE, MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_type_buttons).getVisibility());
        final Transaction[][] kept = {null};
        ApiClient.getInstance(home).user().getTransactions(LanravoUserPreferences.instance(home).getUser().getId(), 10, null, null,
                new Callback<Transaction[]>() {
                    @Override
                    public void success(Transaction[] transactions, Response response) {
                        kept[0] = transactions;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
        TestSupport.await(() -> kept[0] != null);
        assertEquals(0, kept[0].length);
    }
}
