/*
 * A base RecyclerView adapter that keeps Parcelable AdapterItems in one list. onSaveInstanceState
 * writes the whole list to a Bundle under one key, and the Bundle constructor reads it back. Each
 * item supplies its own view type.
 */
package com.lanravo.widget;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractStateSavingAdapter<T extends AdapterItem, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String CONTENTS = "adapter_contents";
    protected final ArrayList<T> mItems = new ArrayList<>();

    public AbstractStateSavingAdapter() {}

    /**
     * Expects a Bundle written by onSaveInstanceState; each item is rebuilt through its type's
     * CREATOR.
     */
    public AbstractStateSavingAdapter(Bundle aBundle) {
        ArrayList<T> items = aBundle.getParcelableArrayList(CONTENTS);
        mItems.addAll(items);
    }

    public AbstractStateSavingAdapter(Collection<? extends T> aItems) {
        mItems.addAll(aItems);
    }

    /**
     * Only appends to the list; callers must notify the adapter themselves.
     */
    public void addAll(Collection<? extends T> aItems) {
        mItems.addAll(aItems);
    }

    public void onSaveInstanceState(Bundle aBundle) {
        aBundle.putParcelableArrayList(CONTENTS, mItems);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    /**
     * attachToRoot is false because RecyclerView attaches each row itself.
     */
    public View inflate(ViewGroup aParent, @LayoutRes int aLayoutId) {
        return LayoutInflater.from(aParent.getContext()).inflate(aLayoutId, aParent, false);
    }
}
