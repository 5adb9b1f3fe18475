/*
 * Tier status made of a help text and an optional list of Tiers, each with an id, multiplier,
 * name, ticketz count and image. The outer object parcels the list behind a presence byte so a
 * null list stays null, while each Tiers entry parcels its boxed numbers with writeValue so nulls
 * survive as well.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TicketzTierStatus implements Parcelable {

    public TicketzTierStatus() { }

    public String getHelpText() {
        return help_text;
    }

    public List<Tiers> getTiers() {
        return tiers;
    }

    /**
     * One tier; its numeric fields are boxed Integers, so any of them may be null and callers that
     * unbox them must check first.
     */
    public static class Tiers implements Parcelable {
        public Integer getId() {
            return id;
        }

        public Integer getMultiplier() {
            return multiplier;
        }

        public String getName() {
            return name;
        }

        public Integer getTicketz() {
            return ticketz;
        }

        public String getImage() {
            return image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each Integer with its type so null values round-trip; the Parcel
            // constructor reads the five values back in this order.
            dest.writeValue(id);
            dest.writeValue(multiplier);
            dest.writeString(name);
            dest.writeValue(ticketz);
            dest.writeString(image);
        }

        public Tiers() { }

        /**
         * The casts rely on readValue returning the Integer that writeValue stored, or null.
         */
        protected Tiers(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            multiplier = (Integer) in.readValue(Integer.class.getClassLoader());
            name = in.readString();
            ticketz = (Integer) in.readValue(Integer.class.getClassLoader());
            image = in.readString();
        }

        public static final Parcelable.Creator<Tiers> CREATOR = new Parcelable.Creator<Tiers>() {
            @Override
            public Tiers createFromParcel(Parcel source) {
                return new Tiers(source);
            }

            @Override
            public Tiers[] newArray(int size) {
                return new Tiers[size];
            }
        };

        @Expose

        private Integer id;
        @Expose

        private Integer multiplier;
        @Expose

        private String name;
        @Expose

        private Integer ticketz;
        @Expose

        private String image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.help_text);
        // Writes 0 for a null list, and 1 followed by the list otherwise, so an empty list and a
        // missing list stay distinct after unparcelling.
        if (tiers == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes each element through writeValue, which stores a Tiers entry as a
            // Parcelable along with its class name.
            dest.writeList(tiers);
        }
    }

    @Expose

    private String help_text;
    @Expose

    private List<Tiers> tiers;

    protected TicketzTierStatus(Parcel in) {
        this.help_text = in.readString();
        // Only a byte equal to 1 restores a list; a 0, or any other value, leaves tiers null.
        if (in.readByte() == 1) {
            tiers = new ArrayList<>();
            // readList appends into the fresh list, resolving each Tiers entry by class name
            // through the given class loader.
            in.readList(tiers, Player.class.getClassLoader());
        } else {
            tiers = null;
        }
    }

    public static final Parcelable.Creator<TicketzTierStatus> CREATOR = new Parcelable.Creator<TicketzTierStatus>() {
        @Override
        public TicketzTierStatus createFromParcel(Parcel source) {
            return new TicketzTierStatus(source);
        }

        @Override
        public TicketzTierStatus[] newArray(int size) {
            return new TicketzTierStatus[size];
        }
    };
}
