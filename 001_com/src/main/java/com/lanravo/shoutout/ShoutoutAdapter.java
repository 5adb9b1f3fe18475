package com.lanravo.shoutout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.widget.AbstractStateSavingAdapter;
import com.lanravo.widget.AdapterItem;

import java.util.Collection;

/**
 * Shoutout list adapter
 */
public class ShoutoutAdapter extends AbstractStateSavingAdapter<AdapterItem, ShoutoutViewHolder> {

    /**
     * View types come from AdapterItem.getViewType; collected and uncollected share one layout and
     * differ only in which views are made visible.
     */
    public static final int COLLECTED_SHOUTOUT_ITEM_TYPE = 5;
    public static final int UNCOLLECTED_SHOUTOUT_ITEM_TYPE = 6;
    public static final int DIVIDER = 100;

    private final LayoutInflater mInflater;
    private final ShoutoutListener mListener;

    /**
     * Base class for all views showing entries in a list of shoutouts.
     */
    public static abstract class ShoutoutListViewHolder extends RecyclerView.ViewHolder {

        public ShoutoutListViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds the given shoutout-item to the item's views.
         *
         * @param aAdapterItem The item to populate the view with.
         */
        public abstract void bind(AdapterItem aAdapterItem);
    }

    /**
     * C'tor. Constructs adapter from given Bundle. Use this when recreating from a previously
     * saved state.
     *
     * @param aContext  The current context.
     * @param aBundle   Bundle containing a state to restore from.
     * @param aListener The shoutout-listener to be notified of shoutout-clicks.
     */
    public ShoutoutAdapter(Context aContext, Bundle aBundle, ShoutoutListener aListener) {
        super(aBundle);
        mListener = aListener;
        mInflater = LayoutInflater.from(aContext);
    }

    /**
     * C'tor. Constructs adapter from given collection. Use this when freshly creating the adapter
     * without having a bundle.
     *
     * @param aContext  The current context.
     * @param aItems    The shoutout items that this adapter should contain.
     * @param aListener The shoutout-listener to be notified of shoutout-clicks.
     */
    public ShoutoutAdapter(Context aContext, Collection<? extends AdapterItem> aItems, ShoutoutListener aListener) {
        super(aItems);
        mListener = aListener;
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public ShoutoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        ShoutoutViewHolder holder;
        // Any unknown view type, including DIVIDER, gets the divider layout and holder.
        switch (viewType) {
            case COLLECTED_SHOUTOUT_ITEM_TYPE:
                convertView = inflateItem(R.layout.shoutout_item, parent);
                // Both shoutout holders get the listener, while divider holders are built without
                // one so they never react to clicks.
                holder = new ShoutoutViewHolder(convertView, mListener);
                holder.setCollectedViewsToVisible();
                break;
            case UNCOLLECTED_SHOUTOUT_ITEM_TYPE:
                convertView = inflateItem(R.layout.shoutout_item, parent);
                holder = new ShoutoutViewHolder(convertView, mListener);
                holder.setUncollectedViewsToVisible();
                break;
            default:
                convertView = inflateItem(R.layout.leaderboard_divider, parent);
                holder = ShoutoutDividerItem.getViewHolder(convertView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ShoutoutViewHolder holder, int position) {
        // Items are bound by position from the saved item list, so each item's type must match the
        // holder created for that position.
        holder.bind(mItems.get(position));
    }

    private View inflateItem(@LayoutRes int aLayout, ViewGroup aParent) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so layout params apply.
        return mInflater.inflate(aLayout, aParent, false);
    }

}
