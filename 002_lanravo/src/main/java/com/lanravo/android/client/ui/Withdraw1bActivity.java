/*
 * Warns that withdrawing forfeits bonus funds, then passes the withdrawal on to Withdraw2Activity.
 * It reads the FeeParams built by Withdraw1Activity, shows the locked balance and the balance left
 * after the withdrawal, and relays the non-cancelled results of Withdraw2Activity back so that
 * both screens close.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.FeeParams;
import com.lanravo.android.client.Analytics;

public class Withdraw1bActivity extends LanravoBaseActivity {
    private static String TAG = Withdraw1bActivity.class.getName();

    private Button cancelButton;
    private Button nextButton;
    private FeeParams withdrawal;

    private TextView messageView;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_1b"));
        withdrawal = (FeeParams) getIntent().getParcelableExtra("com.lanravo.intent.withdrawal");
        // Without the extra, the screen closes with RESULT_CANCELED, which Withdraw1Activity
        // treats as a cancel and so keeps its form open.
        if (withdrawal == null) {
            Analytics.logError(TAG, "No Withdrawal object in Intent");

            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        cancelButton = (Button) findViewByName("lanravoCancelButton");
        nextButton = (Button) findViewByName("lanravoNextButton");
        messageView = (TextView) findViewByName("lanravoTextView");

        String locked = CurrencyFormatter.formatCurrency(getCurrentUser().lockedBalance);
        // Stored by Withdraw1Activity as a boxed double.
        double amount = (Double) withdrawal.params.get("amount");

        // A balance of 100.00 with 30.00 locked and an amount of 50.00 gives 20.00 in the message.
        double displayNumber = getCurrentUser().balance - getCurrentUser().lockedBalance - amount;
        String forfeitBonusFundsNumber = CurrencyFormatter.formatCurrency(displayNumber);

        String format = getString(getResourceResolver().getStringId("lanravo_withdraw_forfeit_bonus_funds"),
                new Object[] { locked, forfeitBonusFundsNumber });

        messageView.setText(format);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel returns 34056 rather than RESULT_CANCELED, so Withdraw1Activity passes
                // the code on and closes as well.
                setResult(34056);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Withdraw1bActivity.this, Withdraw2Activity.class);
                intent.putExtra("com.lanravo.intent.withdrawal", withdrawal);
                startActivityForResult(intent, 1911);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // by default return activity codes unless we encounter a user cancel
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results keep this screen open; any other result goes back to
        // Withdraw1Activity, which passes it on under 1901.
        if (requestCode == 1911 && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }
}
