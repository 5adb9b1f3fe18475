/*
 * Lists the three stream sections a match can belong to and parcels each one as its ordinal.
 */
package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum of match mode types.
 */
public enum MatchType implements Parcelable {
    PENDING, YOUR_TURN, COMPLETED;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<MatchType> CREATOR = new Parcelable.Creator<MatchType>() {
        public MatchType createFromParcel(Parcel source) {
            // Indexes values() by the stored ordinal, so reordering the constants changes what
            // earlier parcels decode to, and an out-of-range int throws.
            return MatchType.values()[source.readInt()];
        }

        public MatchType[] newArray(int size) {
            return new MatchType[size];
        }
    };
}
