/*
 * Binds trophies to read-only cards with no click handling, no progress bar and no gift. Each card
 * shows picture, name and description, and an earned marker group is shown or hidden per trophy.
 * The constructor passes a null listener to the base class, which still loads the shared title
 * thresholds. Portrait and Landscape rows lay out one or two cards as in the base class, but use
 * CardHolderForOthers and this file's static bind.
 */
package com.lanravo.trophies;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public abstract class TrophyViewHolderForOthers extends TrophyViewHolder {

    @Override
    public abstract void bind(@NonNull TrophyItem aItem);

    /**
     * Uses the same card ids as the base CardHolder, without gift and progress views, plus the
     * earned group.
     */
    public static class CardHolderForOthers {
        private final View root;
        private final ImageView image;
        private final ImageView imageOverlay;
        private final FontTextView description;
        private final FontTextView name;
        private final ViewGroup earnedGroup;

        public CardHolderForOthers(@NonNull View aCardRoot) {
            root = aCardRoot;
            image = ViewUtils.byId(aCardRoot, R.id.skz_trophy_image);
            imageOverlay = ViewUtils.byId(aCardRoot, R.id.skz_trophy_image_overlay);
            description = ViewUtils.byId(aCardRoot, R.id.skz_trophy_description);
            name = ViewUtils.byId(aCardRoot, R.id.skz_trophy_name);
            earnedGroup = ViewUtils.byId(aCardRoot, R.id.common_trophy_group);
        }

    }

    public static class Portrait extends TrophyViewHolderForOthers {
        private Trophy mTrophy;
        private CardHolderForOthers mHolder;

        public Portrait(@NonNull View itemView) {
            super(itemView);
            mHolder = new CardHolderForOthers(itemView);
        }

        @Override
        public void bind(@NonNull TrophyItem aItem) {
            mTrophy = ((TrophyItem.Portrait) aItem).trophy;
            // The earned flag travels on the item, not on the Trophy.
            boolean isEarned = ((TrophyItem.Portrait) aItem).isEarned;
            TrophyViewHolderForOthers.bind(mHolder, mTrophy, isEarned);
        }
    }

    public static class Landscape extends TrophyViewHolderForOthers {
        private Trophy mTrophyL;
        private Trophy mTrophyR;
        private final CardHolderForOthers mHolderL;
        private final CardHolderForOthers mHolderR;

        public Landscape(@NonNull View itemView) {
            super(itemView);
            View trophyL = itemView.findViewById(R.id.skz_trophy_item_left);
            View trophyR = itemView.findViewById(R.id.skz_trophy_item_right);
            mHolderL = new CardHolderForOthers(trophyL);
            mHolderR = new CardHolderForOthers(trophyR);
        }

        @Override
        public void bind(@NonNull TrophyItem aItem) {
            TrophyItem.Landscape item = (TrophyItem.Landscape) aItem;
            mTrophyL = item.trophyL;
            mTrophyR = item.trophyR;
            // Each side has its own flag; the right one is used only when a right trophy exists.
            boolean isEarnedLeft = ((TrophyItem.Landscape) aItem).isLeftTrophyEarned;
            boolean isEarnedRight = ((TrophyItem.Landscape) aItem).isRightTrophyEarned;
            TrophyViewHolderForOthers.bind(mHolderL, mTrophyL, isEarnedLeft);
            // An empty right slot is hidden with INVISIBLE so the left card keeps its position.
            if (mTrophyR != null) {
                mHolderR.root.setVisibility(View.VISIBLE);
                TrophyViewHolderForOthers.bind(mHolderR, mTrophyR, isEarnedRight);
            } else {
                mHolderR.root.setVisibility(View.INVISIBLE);
            }

        }
    }

    public TrophyViewHolderForOthers(View itemView) {
        // With no listener the inherited mListener stays null.
        super(itemView, null);
    }

    /**
     * No text size is set here, so the name keeps the size its view already has instead of the
     * length-based size the base bind applies.
     */
    public static void bind(final @NonNull CardHolderForOthers aHolder,
                            final @NonNull Trophy aTrophy,
                            final boolean isEarned) {
        Picasso.with(aHolder.image.getContext()).load(aTrophy.getPictureUrl()).into(aHolder.image);

        aHolder.name.setText(aTrophy.getName());
        aHolder.description.setText(aTrophy.getDescription());

        // The overlay is always hidden here, so earned state shows only through earnedGroup, which
        // keeps its space via INVISIBLE when not earned.
        aHolder.imageOverlay.setVisibility(View.GONE);
        if (isEarned) {
            aHolder.earnedGroup.setVisibility(View.VISIBLE);
        } else {
            aHolder.earnedGroup.setVisibility(View.INVISIBLE);
        }
    }
}
