/* Stand-in for the PayPal Android SDK (billing; not served in a usable form). Payments answer UNPAID: 
 * the payment screen finishes at once as cancelled (RESULT_CANCELED, no confirmation, so no proof of
 * payment), or with RESULT_EXTRAS_INVALID when the payment or configuration is missing. Only a test may
 * make it answer paid, through setConfirmationForTest. */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static PaymentConfirmation sConfirmationForTest;

    /** For tests only: the confirmation the next payments answer with (RESULT_OK); null for unpaid. */
    public static void setConfirmationForTest(PaymentConfirmation confirmation) {
        sConfirmationForTest = confirmation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_PAYMENT) || !intent.hasExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION)) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (sConfirmationForTest != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, sConfirmationForTest);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
