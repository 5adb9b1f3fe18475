package com.lanravo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Covers the unchecked cast of the params map read back from the bundle.
 */
@SuppressWarnings("unchecked")
public final class PaymentMethod implements Parcelable {

    public HashMap<String, Object> params;
    private Wager wager;
    private PaymentType paymentType;

    public PaymentMethod() {
        params = new HashMap<String, Object>();
        paymentType = PaymentType.UNASSIGNED;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Write order is bundle, type label, wager; the Parcel constructor must read in exactly this
     * order.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        dest.writeBundle(bundle);
        // Written as the display label, such as "PayPal"; reading upper-cases it back to the
        // constant name.
        dest.writeString(paymentType.toString());
        dest.writeParcelable(this.wager, flags);
    }

    public static final Parcelable.Creator<PaymentMethod> CREATOR
            = new Parcelable.Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    public enum PaymentType {
        BANK {
            @Override
            public String toString() {
                return "Bank";
            }
        },
        CARD {
            @Override
            public String toString() {
                return "Card";
            }
        },
        PAYPAL {
            @Override
            public String toString() {
                return "PayPal";
            }
        },
        UNASSIGNED;

    }

    public PaymentMethod(Parcel in) {
        Bundle bundle = in.readBundle();
        params = (HashMap<String, Object>) bundle.getSerializable("params");
        // Upper-casing "PayPal" gives "PAYPAL", matching the constant name; an unknown label
        // throws IllegalArgumentException.
        paymentType = PaymentMethod.PaymentType.valueOf(in.readString().toUpperCase());
        wager = in.readParcelable(Wager.class.getClassLoader());
    }
    
}
