/*
 * Wraps one Shoutout as a list entry whose view type follows ownership and which can be saved to
 * and rebuilt from a Parcel.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Shoutout;
import com.lanravo.widget.AdapterItem;

/**
 * Item showing a shoutout-name, status (collected / uncollected) and, if uncollected, it's cost.
 */
public class ShoutoutItem implements AdapterItem {

    /**
     * The shoutout associated with this item.
     */
    public final Shoutout shoutout;

    public ShoutoutItem(Shoutout aShoutout) {
        shoutout = aShoutout;
    }

    private ShoutoutItem(Parcel aSource) {
        // Mirrors writeToParcel: the single value is read back with Shoutout's class loader, so
        // Shoutout must be a type that Parcel.writeValue can write.
        shoutout = (Shoutout) aSource.readValue(Shoutout.class.getClassLoader());
    }

    @Override
    public int getViewType() {
        // Owned shoutouts give 5 (collected) and all others 6 (uncollected); the adapter chooses
        // which views to make visible from this.
        if (shoutout.isOwned()) {
            return ShoutoutAdapter.COLLECTED_SHOUTOUT_ITEM_TYPE;
        } else {
            return ShoutoutAdapter.UNCOLLECTED_SHOUTOUT_ITEM_TYPE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(shoutout);
    }

    public static final Parcelable.Creator<ShoutoutItem> CREATOR = new Parcelable.Creator<ShoutoutItem>() {
        @Override
        public ShoutoutItem createFromParcel(Parcel source) {
            return new ShoutoutItem(source);
        }

        @Override
        public ShoutoutItem[] newArray(int size) {
            return new ShoutoutItem[size];
        }
    };
}
