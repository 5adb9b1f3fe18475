/*
 * Holds the views of one shoutout row, shows its text and, for unowned shoutouts, its price, and
 * reports row clicks to a listener. Which views are visible is set once, when the adapter creates
 * the holder for a view type; bind only fills in text.
 */
package com.lanravo.shoutout;

import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Shoutout;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.FontTextView;

/**
 * View holder hold views to show one item in a list of shoutouts.
 */
public class ShoutoutViewHolder extends ShoutoutAdapter.ShoutoutListViewHolder {

    private ImageView mBlimp;
    private ImageView mLock;
    private FontTextView mShoutoutText;
    private ImageView mZIcon;
    private FontTextView mShoutoutCost;

    /**
     * The shoutout from the latest bind. The click handler reads it at click time, so a reused
     * holder reports its current item.
     */
    private Shoutout mShoutout;

    public ShoutoutViewHolder(View itemView, final ShoutoutListener aListener) {
        super(itemView);

        mBlimp = ViewUtils.byId(itemView, R.id.skz_shoutout_blimp);
        mLock = ViewUtils.byId(itemView, R.id.skz_shoutout_lock);
        mShoutoutText = ViewUtils.byId(itemView, R.id.skz_shoutout_text);
        mZIcon = ViewUtils.byId(itemView, R.id.skz_shoutout_z_icon);
        mShoutoutCost = ViewUtils.byId(itemView, R.id.skz_shoutout_cost);

        // With a null listener, as for divider rows, no click handler is set.
        if (aListener != null) {
            ViewUtils.byId(itemView, R.id.skz_shoutout_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aListener.onShoutoutClicked(mShoutout);
                }
            });
        }

    }

    @Override
    public void bind(AdapterItem aAdapterItem) {
        // The item must be a ShoutoutItem; the divider holder overrides bind and so never reaches
        // this cast.
        mShoutout = ((ShoutoutItem) aAdapterItem).shoutout;

        mShoutoutText.setText(mShoutout.getText());

        // Cost text is set only for unowned shoutouts, whose holders had the cost view made
        // visible at creation.
        if (!mShoutout.isOwned()) {
            mShoutoutCost.setText(mShoutout.getPrice().toString());
        }
    }

    public void setCollectedViewsToVisible() {
        mBlimp.setVisibility(View.VISIBLE);
    }

    public void setUncollectedViewsToVisible() {
        mLock.setVisibility(View.VISIBLE);
        mZIcon.setVisibility(View.VISIBLE);
        mShoutoutCost.setVisibility(View.VISIBLE);
    }
}
