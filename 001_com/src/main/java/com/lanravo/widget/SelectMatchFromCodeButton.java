/*
 * Stateless adapter item whose only information is its view type, StreamAdapter.MATCH_CODE_BUTTON;
 * it has no fields, so parcelling writes nothing and CREATOR rebuilds it as a fresh instance.
 */
package com.lanravo.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectMatchFromCodeButton implements AdapterItem {
    @Override
    public int getViewType() {
        return StreamAdapter.MATCH_CODE_BUTTON;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and createFromParcel below reads nothing back, so the two sides stay in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SelectMatchFromCodeButton> CREATOR =
            new Parcelable.Creator<SelectMatchFromCodeButton>() {
                @Override
                public SelectMatchFromCodeButton createFromParcel(Parcel in) {
                    return new SelectMatchFromCodeButton();
                }

                @Override
                public SelectMatchFromCodeButton[] newArray(int size) {
                    return new SelectMatchFromCodeButton[size];
                }
            };
}
