/*
 * A list entry carrying no data, which makes the shoutout adapter draw a divider row.
 */
package com.lanravo.shoutout;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.widget.AdapterItem;

public class ShoutoutDividerItem implements AdapterItem {

    @Override
    public int getViewType() {
        // DIVIDER (100) matches neither shoutout type, so the adapter's default branch inflates
        // the divider layout for it.
        return ShoutoutAdapter.DIVIDER;
    }

    public static ShoutoutViewHolder getViewHolder(View aView) {
        // The holder gets a null listener, so no click handler is attached. Its bind ignores the
        // item and treats the root view as an ImageView, so the divider layout's root must be one.
        return new ShoutoutViewHolder(aView, null) {
            @Override
            public void bind(AdapterItem aAdapterItem) {
                ImageView divider = (ImageView) itemView;
                divider.setImageResource(R.drawable.divider_rank_list_middle);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because the item has no state; createFromParcel just builds a new one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<ShoutoutDividerItem> CREATOR = new Parcelable.Creator<ShoutoutDividerItem>() {
        @Override
        public ShoutoutDividerItem createFromParcel(Parcel source) {
            return new ShoutoutDividerItem();
        }

        @Override
        public ShoutoutDividerItem[] newArray(int size) {
            return new ShoutoutDividerItem[size];
        }
    };
}
