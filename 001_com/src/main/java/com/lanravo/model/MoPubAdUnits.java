/*
 * Holds ad unit ids grouped by a location: each instance pairs a location string and a keywords
 * string with a list of type-to-unit pairs. createFromMap builds one instance per top-level key of
 * a nested map, and getKey and getValue turn the list back into a flat type-to-unit map under a
 * fixed key. The outer class and the nested pair class are both Parcelable, and each writes and
 * reads its fields in the same fixed order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubAdUnits implements Parcelable {

    @Expose
    private String location;
    @Expose
    private String keywords;

    public String getLocation() {
        return location;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<AdUnits> getAdUnits() {
        return adUnits;
    }

    /**
     * One ad unit entry, a type string paired with a unit string; neither value is checked for
     * null.
     */
    public static class AdUnits implements Parcelable {

        @Expose
        private String type;
        @Expose
        private String unit;

        public AdUnits() {
        }

        public AdUnits(String aType, String aUnit) {
            type = aType;
            unit = aUnit;
        }

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(unit);
        }

        public static final Parcelable.Creator<AdUnits> CREATOR = new Parcelable.Creator<AdUnits>() {

            @Override
            public AdUnits createFromParcel(Parcel source) {
                // Reads type first and then unit, the same order writeToParcel writes them.
                AdUnits p = new AdUnits();
                p.type = source.readString();
                p.unit = source.readString();
                return p;
            }

            @Override
            public AdUnits[] newArray(int size) {
                return new AdUnits[size];
            }
        };
    }

    /**
     * Starts empty rather than null, so the private constructor and readTypedList can append to it
     * directly.
     */
    @Expose
    private List<AdUnits> adUnits = new ArrayList<>();
    private Date startsAtDate;
    private Date endsAtDate;

    public MoPubAdUnits() {
    }

    /**
     * Adds one AdUnits per key of aSource, in the map's iteration order, and leaves keywords null.
     * A null aSource throws on keySet().
     */
    private MoPubAdUnits(String aKey, Map<String, String> aSource) {
        location = aKey;
        Object[] unitKeys = aSource.keySet().toArray();
        for (Object unitKey : unitKeys) {
            String value = aSource.get((String) unitKey);
            AdUnits adUnit = new AdUnits((String) unitKey, value);
            adUnits.add(adUnit);
        }
    }

    /*
    Implement Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeString(keywords);
        dest.writeTypedList(adUnits);
    }

    public String getKey() {
        return "moPubAdInfo";
    }

    /**
     * Flattens the list into a type-to-unit map; if two entries share a type, the later one in the
     * list wins.
     */
    public HashMap<String, String> getValue() {
        HashMap<String, String> mopub = new HashMap<>();
        for (MoPubAdUnits.AdUnits adUnit : adUnits) {
            mopub.put(adUnit.type, adUnit.unit);
        }

        return mopub;
    }

    public static final Parcelable.Creator<MoPubAdUnits> CREATOR = new Parcelable.Creator<MoPubAdUnits>() {

        @Override
        public MoPubAdUnits createFromParcel(Parcel in) {
            MoPubAdUnits units = new MoPubAdUnits();
            units.location = in.readString();
            units.keywords = in.readString();
            // Appends into the list created when the field was initialised, and reads it after
            // location and keywords to match writeToParcel.
            in.readTypedList(units.adUnits, AdUnits.CREATOR);
            return units;
        }

        @Override
        public MoPubAdUnits[] newArray(int size) {
            return new MoPubAdUnits[size];
        }
    };

    @Nullable
    public static MoPubAdUnits[] createFromMap(@Nullable Map aMap) {
        if (aMap == null) {
            return null;
        }
        ArrayList<MoPubAdUnits> result = new ArrayList<>();
        Object[] keys = aMap.keySet().toArray();
        for (Object key : keys) {
            Map<String, String> units = (Map<String, String>) aMap.get(key);
            result.add(new MoPubAdUnits((String) key, units));
        }

        // Sized from the key count, which equals the list size because the loop adds one element
        // per key.
        MoPubAdUnits[] unitsResult = new MoPubAdUnits[keys.length];

        result.toArray(unitsResult);

        return unitsResult;
    }
}
