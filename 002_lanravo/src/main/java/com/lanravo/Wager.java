package com.lanravo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public class Wager implements Parcelable {

    private int type;

    public Wager(JSONObject jsonObject) {
        this.id = Analytics.getLong(jsonObject, "id", 0);
        // Amount defaults to 10 when the field is absent, unlike the other numbers, which default
        // to 0.
        this.amount = Analytics.getDouble(jsonObject, "amount", 10);
        this.bonus = Analytics.getDouble(jsonObject, "bonus", 0);
        this.points = Analytics.getInt(jsonObject, "points", 0);
        this.background = Analytics.getString(jsonObject, "background", null);
        this.badge = Analytics.getString(jsonObject, "badge", null);
        this.type = Analytics.getInt(jsonObject, "type", 0);
    }

    public long id;
    public double amount;
    public double bonus;
    private int points;
    private String background;
    private String badge;

    /**
     * Field order must match writeToParcel exactly, since Parcel values carry no names.
     */
    public Wager(Parcel in) {
        this.id = in.readLong();
        this.amount = in.readDouble();
        this.bonus = in.readDouble();
        this.points = in.readInt();
        this.background = in.readString();
        this.badge = in.readString();
        this.type = in.readInt();
    }

    /**
     * Without cents, only the text before the first period is kept, so "10.50" becomes "10".
     */
    public final String formatAmount(boolean showCents) {
        if (showCents) return CurrencyFormatter.formatCurrency(amount);
        String[] arrayOfValues = CurrencyFormatter.formatCurrency(amount).split("\\.");
        return arrayOfValues[0];
    }

    public static final Parcelable.Creator<Wager> CREATOR = new Parcelable.Creator<Wager>() {
        public Wager createFromParcel(Parcel parcel) {
            return new Wager(parcel);
        }

        public Wager[] newArray(int i) {
            return new Wager[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.bonus);
        dest.writeInt(this.points);
        dest.writeString(this.background);
        dest.writeString(this.badge);
        dest.writeInt(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
