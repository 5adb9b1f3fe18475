/* Stand-in for the PayPal Android SDK (billing; not served in a usable form). Payments answer UNPAID: 
 * see PaymentActivity. This is the proof of a completed payment, by its id. */
package com.paypal.android.sdk.payments;

public class ProofOfPayment {

    private final String mPaymentId;

    public ProofOfPayment(String paymentId) {
        mPaymentId = paymentId;
    }

    public String getPaymentId() {
        return mPaymentId;
    }
}
