package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.TestSupport;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.WithdrawConfirmationDialog;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.util.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalJobTest {

    /** 60 deposited (10 of it bonus): 20.5 asked, whole dollars (20) cashed out through the info, complete and confirmation screens, then cancelled on the way into a deposit, which shows the balance with it back. */
    @Test
    public void aWithdrawalIsSentThenCancelled() {
        final HomeActivity home = SignedInHome.open();
        MoneyJobs.depositPaidWithPayPal(home, "3");
        home.gotoDestination("com.lanravo.fragment.WithdrawalCashOutFragment", null, null);
        View cashOut = MoneyJobs.shown(home).getView();
        ((EditText) cashOut.findViewById(R.id.skz_withdrawal_withdrawal_amount)).setText("20.5");
        cashOut.findViewById(R.id.skz_withdrawal_next).performClick();

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof WithdrawalPersonalInfoFragment);
        View info = MoneyJobs.shown(home).getView();
        int[] fields = {R.id.first, R.id.last, R.id.phone, R.id.street, R.id.city, R.id.state, R.id.zipcode};
        for (int field : fields) {
            ((EditText) info.findViewById(field)).setText("12345");
        }
        info.findViewById(R.id.skz_withdrawal_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.await(() -> MoneyJobs.shown(home) instanceof WithdrawalCompleteFragment);
        View complete = MoneyJobs.shown(home).getView();
        assertEquals("20.00", ((TextView) complete.findViewById(R.id.skz_withdrawal_withdrawal_amount)).getText().toString());
        complete.findViewById(R.id.skz_withdrawal_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WithdrawConfirmationDialog confirm = (WithdrawConfirmationDialog) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // a second tap before the answer repeats the same request, so only one withdrawal is made
        confirm.getView().findViewById(R.id.confirm).performClick();
        confirm.getView().findViewById(R.id.confirm).performClick();
        TestSupport.await(() -> LanravoUserPreferences.instance(home).getUser().getCashBalance() == 40.0);
        assertEquals(1, withdrawalRequests(home).length);

        // on the way into a deposit, the pending withdrawal is offered for cancelling, then the deposit opens
        MoneyJobs.openDeposit(home, MoneyJobs.store(home).getOffers().get(0));
        TestSupport.await(() -> home.getSupportFragmentManager().findFragmentByTag("cancel_withdrawal") != null);
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag("cancel_withdrawal").getView()
                .findViewById(R.id.skz_withdrawal_cancel_existing_withdrawal).performClick();
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof DepositFragment);
        // the deposit shows the balance with the cancelled 20 back in it
        assertEquals("$60.00", ((TextView) MoneyJobs.shown(home).getView().findViewById(R.id.skz_deposit_current_balance)).getText().toString());
        assertEquals(0, withdrawalRequests(home).length);
    }

    private static WithdrawalRequest[] withdrawalRequests(HomeActivity home) {
        final WithdrawalRequest[][] pending = {null};
        ApiClient.getInstance(home).user().getWithdrawalRequests(LanravoUserPreferences.instance(home).getUser().getId(),
                new Callback<WithdrawalRequest[]>() {
                    @Override
                    public void success(WithdrawalRequest[] requests, Response response) {
                        pending[0] = requests;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
        TestSupport.await(() -> pending[0] != null);
        return pending[0];
    }

    /** The cash-out screen refuses an amount under the minimum, and caps one over the balance (nothing to cash out here). */
    @Test
    public void amountsUnderTheMinimumOrOverTheBalanceAreRefused() {
        HomeActivity home = SignedInHome.open();
        MoneyJobs.depositPaidWithPayPal(home, "1");
        home.gotoDestination("com.lanravo.fragment.WithdrawalCashOutFragment", null, null);
        View cashOut = MoneyJobs.shown(home).getView();
        EditText amount = cashOut.findViewById(R.id.skz_withdrawal_withdrawal_amount);

        amount.setText("1");
        cashOut.findViewById(R.id.skz_withdrawal_next).performClick();
        assertEquals("You cannot withdraw that amount", shownAlert(home).getArguments().getString(".message"));
        ((GeneralAlertDialog) shownAlert(home)).dismiss();
        assertTrue(MoneyJobs.shown(home) instanceof WithdrawalCashOutFragment);

        amount.setText("500");
        assertEquals("10.00", amount.getText().toString());
        cashOut.findViewById(R.id.skz_withdrawal_next).performClick();
        TestSupport.await(() -> MoneyJobs.shown(home) instanceof WithdrawalPersonalInfoFragment);
        assertEquals("10.00", MoneyJobs.shown(home).getArguments().getString(".amount"));
    }

    private static Fragment shownAlert(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GeneralAlertDialog && fragment.getArguments().getString(".message") != null) {
                return fragment;
            }
        }
        return null;
    }
}
