/*
 * Shows the deposit confirmation dialog with the balance before, the deposit, the bonus and the
 * balance after, in currency and, when there are bonus points, in points. onCreate2 first tries to
 * complete the configured Tapjoy action and sets the depositMade flag in the shared data. It then
 * fills the balance fields from the intent extras and the current user, or from sample values when
 * no deposit was passed. Next it inflates the confirmation layout, sets the roman typeface on
 * every text view in it, writes the numbers and hands the layout to showContent. Pressing back
 * closes the dialog with RESULT_OK.
 */
package com.lanravo.android.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.PaymentMethod;
import com.lanravo.LanravoContext;
import com.lanravo.android.client.AuthStore;

import java.util.ArrayList;
import java.util.List;

public class DepositSuccessDialogActivity extends LanravoDialogActivity {

    /**
     * Whether this is null decides which branch of onCreate2 fills the balance fields below.
     */
    private PaymentMethod deposit;
    private double previousBalance;
    private long previousBalancePoints;
    private double depositAmount;
    private double depositBonus;
    private int depositBonusPoints;
    private double currentBalance;
    private long currentBalancePoints;

    /**
     * If no deposit is passed in the intent, sample values are shown instead.
     */
    @Override
    public final void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        final LanravoContext lookup = getResourceResolver();

        // Any exception from reading the config or completing the action is swallowed, so the
        // dialog still shows when this step fails.
        try {
            final String code = lookup.getConfig().getTapjoyDepositId();
            // The action is completed only for a non-null, non-empty id.
            if (code != null && code.length() > 0) {
                AuthStore.completeTapjoyAction(code);
            }
        } catch (final Exception e) {
            // pass
        }

        getResourceResolver().getDeprecatedData().put("depositMade", true);
        deposit = getIntent().getParcelableExtra("deposit");

        // Sample path: current balance is 9.95 + 10.00 + 2.00 = 21.95 and current points are 1200
        // + 2000 = 3200.
        if (deposit == null) {
            previousBalance = 9.95;
            previousBalancePoints = 1200;
            depositAmount = 10.00;
            depositBonus = 2.00;
            depositBonusPoints = 2000;
            currentBalance = previousBalance + depositAmount + depositBonus;
            currentBalancePoints = previousBalancePoints + depositBonusPoints;
        } else {
            depositAmount = (Double) deposit.params.get("amount");

            // The intent extras set the deposit figures, and each one defaults to zero when it is
            // missing.
            depositAmount = getIntent().getDoubleExtra("amount", 0.00);
            depositBonus = getIntent().getDoubleExtra("bonus", 0.00);
            depositBonusPoints = getIntent().getIntExtra("bonusPoints", 0);

            currentBalance = getCurrentUser().balance;
            currentBalancePoints = getCurrentUser().pointsBalance;
            // The previous balance is worked back from the user's current balance. For example,
            // 21.95 - 10.00 - 2.00 gives 9.95.
            previousBalance = currentBalance - depositAmount - depositBonus;

            previousBalancePoints = currentBalancePoints - depositBonusPoints;
        }

        title = getString(lookup.getStringId("lanravo_dialog_deposit_received"));

        // The formatted deposit amount fills the placeholder of the localized message string.
        message = CurrencyFormatter.formatResource(this, lookup.getStringId("lanravo_dialog_deposit_received_message"), CurrencyFormatter.formatCurrency(depositAmount));

        setDialogWidth(300);
        hideNegativeButton = true;

        final LayoutInflater inflater = this.getLayoutInflater();
        final ViewGroup messageView;
        // The layout is inflated without a parent and then passed to showContent.
        messageView = (ViewGroup) inflater.inflate(lookup.getLayoutId("lanravo_i10_dialog_deposit_confirmation"), null);

        final TextView previousBalanceView = (TextView) messageView.findViewById(lookup.getViewId("previousBalance"));
        final TextView amountView = (TextView) messageView.findViewById(lookup.getViewId("depositAmount"));
        final TextView bonusView = (TextView) messageView.findViewById(lookup.getViewId("depositBonus"));
        final TextView balanceView = (TextView) messageView.findViewById(lookup.getViewId("currentBalance"));
        final TextView previousBalanceViewPoints = (TextView) messageView.findViewById(lookup.getViewId("previousBalancePoints"));
        final TextView depositBonusViewPoints = (TextView) messageView.findViewById(lookup.getViewId("depositBonusPoints"));
        final TextView currentBalanceViewPoints = (TextView) messageView.findViewById(lookup.getViewId("currentBalancePoints"));
        final TextView depositAmountViewPoints = (TextView) messageView.findViewById(lookup.getViewId("depositAmountPoints"));

        // Fix up the fonts.
        for (final TextView view : findTextViews(messageView)) {
            // findTextViews searches nested groups as well, so every text view in the layout gets
            // the typeface, not only those looked up above.
            view.setTypeface(romanTypeface);
        }

        previousBalanceView.setText(CurrencyFormatter.formatCurrency(previousBalance));
        amountView.setText(CurrencyFormatter.formatCurrency(depositAmount));
        bonusView.setText(CurrencyFormatter.formatCurrency(depositBonus));
        balanceView.setText(CurrencyFormatter.formatCurrency(currentBalance));
        // The points values are prefixed with U+00A4, the generic currency sign.
        previousBalanceViewPoints.setText("\u00A4" + previousBalancePoints);
        depositBonusViewPoints.setText("\u00A4" + depositBonusPoints);
        currentBalanceViewPoints.setText("\u00A4" + currentBalancePoints);

        // With zero or negative bonus points, all four points views are hidden, including
        // depositAmountPoints, which never gets any text.
        if (depositBonusPoints <= 0) {
            previousBalanceViewPoints.setVisibility(View.GONE);
            depositAmountViewPoints.setVisibility(View.GONE);
            depositBonusViewPoints.setVisibility(View.GONE);
            currentBalanceViewPoints.setVisibility(View.GONE);
        }

        showContent(messageView);
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK even when the dialog is closed with back.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Perform a depth first search for all text views below the given view.
     */
    private List<TextView> findTextViews(final ViewGroup parent) {
        final List<TextView> results = new ArrayList<TextView>();

        // Children are visited in order, and each nested group is searched before the next
        // sibling.
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            if (child instanceof TextView) {
                results.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                results.addAll(findTextViews((ViewGroup) child));
            }
        }

        return results;
    }

}
