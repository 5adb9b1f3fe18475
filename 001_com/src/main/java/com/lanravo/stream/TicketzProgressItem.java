/*
 * Parcelable stream item with no fields, used only to give the adapter the Ticketz progress row
 * type; parceling writes nothing, and reading returns a new instance.
 */
package com.lanravo.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

public class TicketzProgressItem implements AdapterItem {

    @Override
    public int getViewType() { return StreamAdapter.TICKETZ_PROGRESS_TYPE; }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TicketzProgressItem> CREATOR = new Parcelable.Creator<TicketzProgressItem>() {
        public TicketzProgressItem createFromParcel(Parcel source) {
            return new TicketzProgressItem();
        }

        public TicketzProgressItem[] newArray(int size) {
            return new TicketzProgressItem[size];
        }
    };
}
