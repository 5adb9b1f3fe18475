/*
 * Holds a cash total, the totalZ and totalTicketz counts and a list of Match objects. It moves
 * them between Android components by writing each field into a Parcel and rebuilding the object
 * through CREATOR, which calls the Parcel constructor.
 */
package com.lanravo.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;

import java.util.ArrayList;
import java.util.List;

public class MatchSummaryEvent implements Parcelable {

    public double totalCash;
    public int totalZ;
    public int totalTicketz;
    public List<Match> matches;

    public MatchSummaryEvent() {}

    /**
     * Reads in exactly the order writeToParcel writes: the double, the two ints, the flag byte,
     * then the list.
     */
    protected MatchSummaryEvent(Parcel in) {
        totalCash = in.readDouble();
        totalZ = in.readInt();
        totalTicketz = in.readInt();
        if (in.readByte() == 0x01) {
            matches = new ArrayList<Match>();
            in.readList(matches, Match.class.getClassLoader());
        } else {
            matches = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(totalCash);
        dest.writeInt(totalZ);
        dest.writeInt(totalTicketz);
        // A flag byte comes before the list so that null survives the round trip. A null list
        // writes 0x00 and reads back as null, while an empty list writes 0x01 and reads back as an
        // empty ArrayList.
        if (matches == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(matches);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MatchSummaryEvent> CREATOR = new Parcelable.Creator<MatchSummaryEvent>() {
        @Override
        public MatchSummaryEvent createFromParcel(Parcel in) {
            return new MatchSummaryEvent(in);
        }

        @Override
        public MatchSummaryEvent[] newArray(int size) {
            return new MatchSummaryEvent[size];
        }
    };
}
