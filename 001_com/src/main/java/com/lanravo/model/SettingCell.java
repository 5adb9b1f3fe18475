/*
 * Key/value string pair that Gson fills through its @Expose fields and that Android can pass
 * between components as a Parcelable.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class SettingCell implements Parcelable {

    /**
     * Reads key then value, the same order writeToParcel writes them; swapping either side would
     * exchange the two strings.
     */
    protected SettingCell(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * Android uses this to rebuild single cells and arrays of cells from a Parcel.
     */
    public static final Parcelable.Creator<SettingCell> CREATOR = new Parcelable.Creator<SettingCell>() {
        @Override
        public SettingCell createFromParcel(Parcel in) {
            return new SettingCell(in);
        }

        @Override
        public SettingCell[] newArray(int size) {
            return new SettingCell[size];
        }
    };

    @Expose
    private String key;
    @Expose
    private String value;
}
