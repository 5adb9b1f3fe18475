/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP, not served on Maven
 * Central): the checkout screen. It answers at once: cancelled (unpaid), or, only when a test has
 * called PayPal.setTestPayKey, RESULT_OK with that pay key under "com.paypal.android.PAY_KEY".
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payKey = PayPal.getTestPayKey();
        if (payKey == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("com.paypal.android.PAY_KEY", payKey);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
