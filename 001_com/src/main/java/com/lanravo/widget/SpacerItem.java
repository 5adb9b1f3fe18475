/*
 * Stateless adapter item that reports StreamAdapter.SEPARATOR as its view type; with no fields,
 * writeToParcel writes nothing and CREATOR hands the parcel to a constructor that reads nothing,
 * so a round trip yields an equivalent empty item.
 */
package com.lanravo.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class SpacerItem implements AdapterItem {
    @Override
    public int getViewType() {
        return StreamAdapter.SEPARATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<SpacerItem> CREATOR = new Parcelable.Creator<SpacerItem>() {
        @Override
        public SpacerItem createFromParcel(Parcel in) {
            return new SpacerItem(in);
        }

        @Override
        public SpacerItem[] newArray(int size) {
            return new SpacerItem[size];
        }
    };

    public SpacerItem() {
    }

    /**
     * Reads nothing, matching the empty writeToParcel; any field written there must be read here
     * in the same order.
     */
    protected SpacerItem(Parcel in) {
    }
}
