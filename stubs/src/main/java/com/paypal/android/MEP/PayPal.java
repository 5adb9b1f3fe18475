/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP, not served on Maven
 * Central): keeps the settings it is given and builds the checkout intent for PayPalActivity,
 * which answers unpaid (cancelled). Only a test's own call to setTestPayKey makes checkout pay.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

    private static PayPal instance;
    /** Set only by tests: the pay key a checkout answers with; null answers cancelled. */
    private static String testPayKey;

    private final String appId;
    private String language;
    private int feesPayer;
    private boolean shippingEnabled;
    private boolean dynamicAmountCalculationEnabled;
    private boolean rememberMe;

    private PayPal(String appId) {
        this.appId = appId;
    }

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal(appId);
        return instance;
    }

    /** For tests only: makes the following checkouts pay with the given pay key. */
    public static void setTestPayKey(String payKey) {
        testPayKey = payKey;
    }

    static String getTestPayKey() {
        return testPayKey;
    }

    public boolean isLibraryInitialized() {
        return appId != null;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFeesPayer(int feesPayer) {
        this.feesPayer = feesPayer;
    }

    public void setShippingEnabled(boolean shippingEnabled) {
        this.shippingEnabled = shippingEnabled;
    }

    public void setDynamicAmountCalculationEnabled(boolean enabled) {
        this.dynamicAmountCalculationEnabled = enabled;
    }

    public void setIsRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /** The intent that starts the checkout screen for the payment. */
    public Intent checkout(PayPalPayment payment, Context context) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra("com.paypal.android.PAYMENT", payment);
        return intent;
    }
}
