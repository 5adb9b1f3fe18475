/*
 * Prize redeemable for ticketz, with a cash value plus display texts and URLs, read through
 * getters, parcelled field by field and rendered as a one-line summary by toString.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TicketzPrize implements Parcelable {

    public String getId() {
        return id;
    }

    public long getTicketzCost() {
        return ticketz_cost;
    }

    public float getCashValue() {
        return cash_value;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getDetailsUrl() {
        return details_url;
    }

    public String getBanner() {
        return banner;
    }

    @Override
    public String toString() {
        // Formats id, type, title and cost, with %,d grouping in the default locale: id "12345",
        // type "paypal", title "$25 PayPal cash" and cost 5000 give "[12345:paypal] $25 PayPal
        // cash - 5,000 " under a US locale, trailing space included.
        return String.format("[%s:%s] %s - %,d ", id, type, title, ticketz_cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, cost as a long, cash value as a float, then seven strings; createFromParcel
        // must read in exactly this order and with matching types, since a long read as an int
        // would misalign every later value.
        dest.writeString(id);
        dest.writeLong(ticketz_cost);
        dest.writeFloat(cash_value);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(image_url);
        dest.writeString(details_url);
        dest.writeString(banner);
    }

    public static final Parcelable.Creator<TicketzPrize> CREATOR = new Parcelable.Creator<TicketzPrize>() {
        @Override
        public TicketzPrize createFromParcel(Parcel in) {
            final TicketzPrize tp = new TicketzPrize();
            tp.id = in.readString();
            tp.ticketz_cost = in.readLong();
            tp.cash_value = in.readFloat();
            tp.type = in.readString();
            tp.title = in.readString();
            tp.subtitle = in.readString();
            tp.description = in.readString();
            tp.image_url = in.readString();
            tp.details_url = in.readString();
            tp.banner = in.readString();
            return tp;
        }

        @Override
        public TicketzPrize[] newArray(int size) {
            return new TicketzPrize[size];
        }
    };

    @Expose
    private String id;         // "12345"
    /**
     * A long, so costs above the int range fit; toString formats it with %,d, which accepts a
     * long.
     */
    @Expose
    private long ticketz_cost; // 5000
    /**
     * Stored as a float, so amounts such as 0.10 are held only approximately.
     */
    @Expose
    private float cash_value;    // 12.50
    @Expose

    private String type;       //"paypal"
    @Expose

    private String title;      //"$25 PayPal cash"
    @Expose

    private String subtitle;   //"Good anywhere cash is accepted"
    @Expose

    private String description;
    @Expose

    private String image_url;
    @Expose

    private String details_url;
    @Expose
    private String banner;
}
