/* Stand-in for the PayPal Android SDK (billing; not served in a usable form). Payments answer UNPAID: 
 * see PaymentActivity. This is the proof of a completed payment, by its id. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class ProofOfPayment implements Parcelable {

    private final String mPaymentId;

    public ProofOfPayment(String paymentId) {
        mPaymentId = paymentId;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPaymentId);
    }

    public static final Parcelable.Creator<ProofOfPayment> CREATOR = new Parcelable.Creator<ProofOfPayment>() {
        @Override
        public ProofOfPayment createFromParcel(Parcel in) {
            return new ProofOfPayment(in.readString());
        }

        @Override
        public ProofOfPayment[] newArray(int size) {
            return new ProofOfPayment[size];
        }
    };
}
