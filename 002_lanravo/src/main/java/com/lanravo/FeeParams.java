/*
 * Carries a fee, a fee threshold and a free-form parameter map between Android components as a
 * Parcelable. writeToParcel packs all three into one Bundle under fixed keys, and the Parcel
 * constructor, reached through CREATOR, reads them back by the same keys, so both sides must
 * change together.
 */
package com.lanravo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class FeeParams implements Parcelable
{
    /**
     * Written as a Serializable, so every value put here must itself be Serializable for parceling
     * to succeed.
     */
    public HashMap<String, Object> params;

    private double fee;

    private double feeThreshold;

    public FeeParams()
    {
        super();

        params = new HashMap<String, Object>();
    }

    public final double getFee()
    {
        return fee;
    }

    public final void setFee(double fee)
    {
        this.fee = fee;
    }

    public final double getFeeThreshold()
    {
        return feeThreshold;
    }

    public final void setFeeThreshold(double feeThreshold)
    {
        this.feeThreshold = feeThreshold;
    }

    /**
     * No special contents flags are reported.
     */
    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        bundle.putDouble("fee", fee);
        bundle.putDouble("feeThreshold", feeThreshold);
        out.writeBundle(bundle);
    }

    public static final Parcelable.Creator<FeeParams> CREATOR = new Parcelable.Creator<FeeParams>()
    {
        public FeeParams createFromParcel(Parcel in)
        {
            return new FeeParams(in);
        }

        public FeeParams[] newArray(int size)
        {
            return new FeeParams[size];
        }
    };

    public FeeParams(Parcel in)
    {
        Bundle bundle = in.readBundle();
        // The unchecked cast relies on writeToParcel having stored a HashMap under "params".
        params = (HashMap<String, Object>) bundle.getSerializable("params");
        fee = bundle.getDouble("fee");
        feeThreshold = bundle.getDouble("feeThreshold");
    }
}
