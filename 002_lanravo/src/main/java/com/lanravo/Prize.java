package com.lanravo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public final class Prize implements Parcelable {

	public double amount;
	public int points;
	
	public Prize(JSONObject json){
		// Amount comes from the "prize" key, not "amount".
		amount = Analytics.getDouble(json, "prize", 0);
		points = Analytics.getInt(json, "prizePoints", 0);
	}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Amount before points; the Parcel constructor reads in this order.
        dest.writeDouble(amount);
        dest.writeInt(points);

    }
    
    /**
     * Leaves both values at 0.
     */
    public Prize() {
    }

    private Prize(Parcel in) {
        this.amount = in.readDouble();
        this.points = in.readInt();
    }

    public static final Parcelable.Creator<Prize> CREATOR = new Creator<Prize>() {

        @Override
        public Prize createFromParcel(Parcel source) {
            return new Prize(source);
        }

        @Override
        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

}
