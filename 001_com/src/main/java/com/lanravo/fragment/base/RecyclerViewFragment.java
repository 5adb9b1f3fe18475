/*
 * Fragment that pairs one RecyclerView with a state-saving adapter, and either can be supplied
 * first: whichever setter runs second binds them. Saving instance state is handed straight to the
 * adapter.
 */
package com.lanravo.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanravo.widget.AbstractStateSavingAdapter;

public class RecyclerViewFragment extends BaseLanravoFragment {

    /**
     * Null until setAdapter or swapAdapter runs; after that, onSaveInstanceState writes its state
     * into the bundle.
     */
    private AbstractStateSavingAdapter mAdapter;
    private RecyclerView mRecycler;

    @Override
    public void onSaveInstanceState(Bundle aState) {
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(aState);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setRecyclerView(View aView) {
        if (aView instanceof RecyclerView) {
            mRecycler = (RecyclerView) aView;
            mRecycler.setAdapter(mAdapter);
        } else {
            // Also thrown for null, since instanceof is false for it.
            throw new ClassCastException(
                    "The View passed to setRecyclerView must be a RecyclerView");
        }
    }

    public AbstractStateSavingAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(AbstractStateSavingAdapter adapter) {
        mAdapter = adapter;
        if (mRecycler != null) {
            mRecycler.setAdapter(mAdapter);
        }
    }

    public void swapAdapter(AbstractStateSavingAdapter adapter) {
        mAdapter = adapter;
        if (mRecycler != null) {
            // false keeps the current view holders, so the new adapter can reuse them instead of
            // every visible row being recycled.
            mRecycler.swapAdapter(mAdapter, false);
        }
    }
}
