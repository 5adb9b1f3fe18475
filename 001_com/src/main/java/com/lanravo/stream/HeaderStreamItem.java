/*
 * Holds the data for one section header row in the stream: a title, an icon, a count of matches
 * and the match filter to open. It reports the header view type so the adapter can pick
 * HeaderStreamItemViewHolder, and it is Parcelable, writing and reading its four fields in one
 * fixed order.
 */
package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * Data object used to render headers in the standard stream. Used by {@link
 * HeaderStreamItemViewHolder}.
 */
public class HeaderStreamItem implements AdapterItem {

    /**
     * Resource ids rather than text or images; the view holder passes them to setText and
     * setImageResource.
     */
    public int title;
    public int icon;
    /**
     * Number of matches contained in this section.
     */
    public int total;
    /**
     * Type of match list filter this should launch.
     */
    public MatchType filter;

    @Override public int getViewType() {
        return StreamAdapter.HEADER_ITEM_TYPE;
    }

    public HeaderStreamItem(int title, int icon, int total, MatchType filter) {
        this.title = title;
        this.icon = icon;
        this.total = total;
        this.filter = filter;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one without the
     * other corrupts restored items.
     */
    protected HeaderStreamItem(Parcel in) {
        title = in.readInt();
        icon = in.readInt();
        total = in.readInt();
        filter = (MatchType) in.readValue(MatchType.class.getClassLoader());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeInt(icon);
        dest.writeInt(total);
        dest.writeValue(filter);
    }

    public static final Parcelable.Creator<HeaderStreamItem> CREATOR = new Parcelable.Creator<HeaderStreamItem>() {
        @Override public HeaderStreamItem createFromParcel(Parcel in) {
            return new HeaderStreamItem(in);
        }

        @Override public HeaderStreamItem[] newArray(int size) {
            return new HeaderStreamItem[size];
        }
    };
}
