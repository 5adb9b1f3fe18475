package com.lanravo.widget;

import android.os.Parcelable;

/**
 * An item of a list adapter. It is parcelable so that the adapter can save its whole list, and it
 * names the view type that shows it.
 */
public interface AdapterItem extends Parcelable {
    int getViewType();
}
