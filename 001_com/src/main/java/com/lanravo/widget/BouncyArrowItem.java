/*
 * An adapter item carrying one highlight string, made Parcelable so it can be saved and restored
 * with an adapter's contents.
 */
package com.lanravo.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.tournament.TournamentAdapter;

/**
 * Adapter item holding the highlight text shown with a bouncy arrow.
 */
public class BouncyArrowItem implements AdapterItem {

    private String highlightText;

    public String getHighlightText() {
        return highlightText;
    }

    /**
     * Creates a BouncyArrowItem with the given highlight text.
     *
     * @param highlightText text to highlight.
     */
    public BouncyArrowItem(String highlightText) {
        this.highlightText = highlightText;
    }

    public BouncyArrowItem(Parcel source) {
        // Reads back the single string that writeToParcel writes; the two must stay in the same
        // order.
        this.highlightText = source.readString();
    }

    @Override
    public int getViewType() {
        // Tells the adapter to use the bouncy-arrow header row for this item.
        return TournamentAdapter.HEADER_BOUNCY_ARROW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(highlightText);
    }

    /**
     * Required by Parcelable; it is used when a Bundle rebuilds a list of these items.
     */
    public static final Parcelable.Creator<BouncyArrowItem> CREATOR = new Parcelable.Creator<BouncyArrowItem>() {

        @Override
        public BouncyArrowItem createFromParcel(Parcel source) {
            return new BouncyArrowItem(source);
        }

        @Override
        public BouncyArrowItem[] newArray(int size) {
            return new BouncyArrowItem[size];
        }
    };
}
