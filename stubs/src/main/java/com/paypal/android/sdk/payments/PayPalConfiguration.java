/* Stand-in for the PayPal Android SDK (billing; not served in a usable form). Payments answer UNPAID: 
 * see PaymentActivity. This is the merchant configuration handed to the payment screen. */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_NO_NETWORK = "mock";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "live";

    private String mClientId;
    private String mEnvironment = ENVIRONMENT_PRODUCTION;
    private boolean mAcceptCreditCards = true;

    public PayPalConfiguration() {
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        mAcceptCreditCards = acceptCreditCards;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClientId);
        dest.writeString(mEnvironment);
        dest.writeInt(mAcceptCreditCards ? 1 : 0);
    }

    public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            PayPalConfiguration config = new PayPalConfiguration();
            config.mClientId = in.readString();
            config.mEnvironment = in.readString();
            config.mAcceptCreditCards = in.readInt() == 1;
            return config;
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
