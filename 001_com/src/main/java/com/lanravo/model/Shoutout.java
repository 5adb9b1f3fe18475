/*
 * Shoutout entry with id, text, price and owned/active flags, parcelled field by field and built
 * either through its @Expose fields or by two factories that preset the flags.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Shoutout implements Parcelable {

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Integer getPrice() {
        return price;
    }

    public Boolean isOwned() {
        return owned;
    }

    public Boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        // writeValue tags each boxed value with its type, so a null price, owned or active
        // survives the round trip instead of failing to unbox.
        dest.writeValue(price);
        dest.writeValue(owned);
        dest.writeValue(active);
    }

    public Shoutout() {
    }

    private Shoutout(Parcel in) {
        id = in.readString();
        text = in.readString();
        // Reads in the write order id, text, price, owned, active; the casts rely on readValue
        // returning the same boxed types that were written, or null.
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        owned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        active = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Shoutout> CREATOR = new Parcelable.Creator<Shoutout>() {
        @Override
        public Shoutout createFromParcel(Parcel source) {
            return new Shoutout(source);
        }

        @Override
        public Shoutout[] newArray(int size) {
            return new Shoutout[size];
        }
    };

    @Expose
    private String id;
    @Expose
    private String text;
    @Expose
    private Integer price;
    @Expose
    private Boolean owned;
    @Expose
    private Boolean active;


    /**
     * Only owned and active are set to true; id, text and price stay null.
     */
    public static Shoutout createBuyShoutOut() {
        Shoutout s = new Shoutout();
        s.owned = true;
        s.active = true;
        return s;
    }

    /**
     * Sets active to true and leaves owned, like every other field, null rather than false.
     */
    public static Shoutout createActivateShoutOut() {
        Shoutout s = new Shoutout();
        s.active = true;
        return s;
    }
}
