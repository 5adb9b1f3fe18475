/*
 * Wraps a match with its stream section type and two row flags, and maps them to an adapter view
 * type; it is Parcelable so items survive being saved and restored.
 */
package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Match;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * Data class for representing a match in the stream.
 */
public class MatchStreamItem implements AdapterItem {

    public Match     match;
    public MatchType type;
    /**
     * isLast makes the view holder draw the footer background instead of a divider; toggled
     * records whether the row is expanded and is flipped by ToggleListener.
     */
    public boolean   isLast;
    public boolean   toggled;

    @Override public int getViewType() {
        // type must be non-null or the switch throws. Completed matches whose category is CANCELED
        // get the canceled view, YOUR_TURN gets its own view, and every other type gets the
        // pending view whatever its category.
        switch (type) {
            case COMPLETED:
                if ("CANCELED".equals(match.getCategory())) {
                    return StreamAdapter.MATCH_CANCELED_TYPE;
                }
                return StreamAdapter.MATCH_COMPLETED_TYPE;
            case YOUR_TURN:
                return StreamAdapter.MATCH_YOUR_TURN;
            default:
                if ("STANDARD".equals(match.getCategory())) {
                    return StreamAdapter.MATCH_PENDING_TYPE;
                }
                return StreamAdapter.MATCH_PENDING_TYPE;
        }
    }

    /**
     * Leaves match and type null, so both must be set before getViewType or binding.
     */
    public MatchStreamItem() {
    }

    public MatchStreamItem(Match match, MatchType type, boolean isLast) {
        this.match = match;
        this.type = type;
        this.isLast = isLast;
    }

    protected MatchStreamItem(Parcel in) {
        match = (Match) in.readValue(Match.class.getClassLoader());
        type = (MatchType) in.readValue(MatchType.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true, in the order writeToParcel uses.
        isLast = in.readByte() != 0;
        toggled = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(match);
        dest.writeValue(type);
        dest.writeByte((byte) (isLast ? 1 : 0));
        dest.writeByte((byte) (toggled ? 1 : 0));
    }

    public static final Parcelable.Creator<MatchStreamItem> CREATOR = new Parcelable.Creator<MatchStreamItem>() {
        @Override public MatchStreamItem createFromParcel(Parcel in) {
            return new MatchStreamItem(in);
        }

        @Override public MatchStreamItem[] newArray(int size) {
            return new MatchStreamItem[size];
        }
    };
}
