/*
 * Binds trophy data into recycler rows, with either one card per row (Portrait) or a left and
 * right pair (Landscape). Each card's child views are looked up once into a CardHolder, and the
 * shared static bind then fills them. That bind picks a title size from static thresholds that the
 * base constructor loads from resources, so a holder must be constructed before any card is bound.
 * It also fills the progress bar and chooses the gift image and label from the trophy's state.
 * Only when a prize can be claimed does the gift pulse; tapping a gift calls the optional
 * listener's onTrophyClaim.
 */
package com.lanravo.trophies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public abstract class TrophyViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null when the holder has no click handling; the gift click listeners check it before calling
     * onTrophyClaim.
     */
    @Nullable
    protected final TrophyAdapter.OnTrophyClickListener mListener;

    /**
     * Holds the views of one trophy card, looked up once from its root so rebinding a recycled row
     * does no view searches; Portrait keeps one of these and Landscape two.
     */
    public static class CardHolder {
        private final View root;
        private final ImageView image;
        private final ImageView imageOverlay;
        private final ImageView imageGift;
        private final FontTextView description;
        private final FontTextView name;
        private final ProgressBar progress;
        private final FontTextView progressLabel;
        /**
         * Created on the first bind of this card and reused afterwards, so a recycled card can
         * cancel the pulse left from its previous trophy.
         */
        private AnimatorSet mAnimation;

        public CardHolder(final @NonNull View aCardRoot) {
            root = aCardRoot;
            image = ViewUtils.byId(aCardRoot, R.id.skz_trophy_image);
            imageOverlay = ViewUtils.byId(aCardRoot, R.id.skz_trophy_image_overlay);
            imageGift = ViewUtils.byId(aCardRoot, R.id.skz_trophy_gift_image);
            description = ViewUtils.byId(aCardRoot, R.id.skz_trophy_description);
            name = ViewUtils.byId(aCardRoot, R.id.skz_trophy_name);
            progress = ViewUtils.byId(aCardRoot, R.id.skz_trophy_progressbar);
            progressLabel = ViewUtils.byId(aCardRoot, R.id.skz_trophy_progress_label);
        }
    }

    public static class Portrait extends TrophyViewHolder {

        /**
         * The gift click listener reads this when tapped, so after a rebind a tap claims the newly
         * bound trophy.
         */
        private Trophy mTrophy;
        private final CardHolder mHolder;

        public Portrait(final @NonNull View itemView,
                        final @NonNull TrophyAdapter.OnTrophyClickListener aClickListener) {
            super(itemView, aClickListener);
            mHolder = new CardHolder(itemView);
            mHolder.imageGift.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    if (mListener != null) {
                        mListener.onTrophyClaim(mTrophy);
                    }
                }
            });
        }

        @Override
        public void bind(final @NonNull TrophyItem aItem) {
            mTrophy = ((TrophyItem.Portrait) aItem).trophy;
            TrophyViewHolder.bind(mHolder, mTrophy);
        }
    }

    /**
     * Shows two trophies per row; the right slot may be empty when the row carries only one.
     */
    public static class Landscape extends TrophyViewHolder {

        private Trophy mTrophyL;
        private Trophy mTrophyR;
        private final CardHolder  mHolderL;
        private final CardHolder mHolderR;

        public Landscape(final @NonNull View itemView,
                         final @NonNull TrophyAdapter.OnTrophyClickListener aClickListener) {
            super(itemView, aClickListener);
            final View trophyL = itemView.findViewById(R.id.skz_trophy_item_left);
            final View trophyR = itemView.findViewById(R.id.skz_trophy_item_right);
            mHolderL = new CardHolder(trophyL);
            mHolderR = new CardHolder(trophyR);
            mHolderL.imageGift.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    if (mListener != null) {
                        mListener.onTrophyClaim(mTrophyL);
                    }
                }
            });
            // The right card can be left unbound, so its trophy is checked before claiming.
            mHolderR.imageGift.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    if (mListener != null) {
                        if (mTrophyR != null) {
                            mListener.onTrophyClaim(mTrophyR);
                        }
                    }
                }
            });
        }

        @Override
        public void bind(final @NonNull TrophyItem aItem) {
            final TrophyItem.Landscape item = (TrophyItem.Landscape) aItem;
            mTrophyL = item.trophyL;
            mTrophyR = item.trophyR;
            TrophyViewHolder.bind(mHolderL, mTrophyL);
            // mTrophyR was just set from the item, so an empty slot also leaves its gift click
            // doing nothing; INVISIBLE keeps the card's layout space so the left card stays in
            // place.
            if (mTrophyR != null) {
                mHolderR.root.setVisibility(View.VISIBLE);
                TrophyViewHolder.bind(mHolderR, mTrophyR);
            } else {
                mHolderR.root.setVisibility(View.INVISIBLE);
            }
        }
    }

    public TrophyViewHolder(View itemView, final @Nullable TrophyAdapter.OnTrophyClickListener aClickListener) {
        super(itemView);
        mListener = aClickListener;

        // Title size thresholds are cached and reloaded when the orientation changes
        final boolean isPortrait = ViewUtils.isPortrait(itemView);
        // The statics start at 0, so the zero check catches the first construction; later holders
        // reload only when their orientation differs from the previous holder's.
        if (mMediumLengthTitle == 0 || isPortrait != mLastViewPortrait) {
            final Resources res = itemView.getResources();
            mMediumLengthTitle = res.getInteger(R.integer.skz_trophy_title_length_med);
            mLongLengthTitle   = res.getInteger(R.integer.skz_trophy_title_length_long);
            mShortTitleSize    = res.getDimension(R.dimen.skz_trophy_title_short);
            mMediumTitleSize   = res.getDimension(R.dimen.skz_trophy_title_med);
            mLongTitleSize     = res.getDimension(R.dimen.skz_trophy_title_long);
        }
        // Recorded after the check so the next holder compares against this one's orientation.
        mLastViewPortrait = isPortrait;
    }

    public abstract void bind(final @NonNull TrophyItem aItem);

    /**
     * Static because the static bind has no instance to read from; every holder shares them.
     */
    private static int mMediumLengthTitle;
    private static int mLongLengthTitle;
    private static float mShortTitleSize;
    private static float mMediumTitleSize;
    private static float mLongTitleSize;
    private static boolean mLastViewPortrait;

    public static void bind(final @NonNull CardHolder aHolder, final @NonNull Trophy aTrophy) {
        Picasso.with(aHolder.image.getContext()).load(aTrophy.getPictureUrl()).into(aHolder.image);

        final String name = aTrophy.getName();
        final String description = aTrophy.getDescription();
        float fontSize = mShortTitleSize;
    
        // Comparisons are strict and the long threshold is tested first: with thresholds of 20 and
        // 30, a 25-character name gets the medium size and a 20-character name the short one.
        if (name.length() > mLongLengthTitle) {
            fontSize = mLongTitleSize;
        } else if (name.length() > mMediumLengthTitle) {
            fontSize = mMediumTitleSize;
        }
    
        aHolder.name.setText(name);
        aHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        Timber.d("length=%d, textSize=%.1f, name='%s'", name.length(), fontSize, name);
    
        aHolder.description.setText(description);
        Timber.d("length=%d, textSize=%.1f, description='%s'", description.length(), fontSize, description);
    
        // Cast to float before dividing so the fraction is kept: progress 3 of goal 4 gives 0.75,
        // set on the bar as 75 after truncation.
        float progressPercent = (float) aTrophy.getProgress().intValue() / aTrophy.getGoal().intValue();
        aHolder.progress.setProgress((int) (progressPercent * 100));

        // Cancelling stops the pulse wherever it is and leaves the gift at that scale, so scale
        // goes back to 1 before the new state is shown.
        if (aHolder.mAnimation != null) {
            aHolder.mAnimation.cancel();
            aHolder.imageGift.setScaleX(1);
            aHolder.imageGift.setScaleY(1);
        } else {
            aHolder.mAnimation = new AnimatorSet();
        }

        aHolder.imageOverlay.setVisibility(View.GONE);
        aHolder.imageGift.setVisibility(View.VISIBLE);

        if (aTrophy.getState().equalsIgnoreCase("AWARDED")) {
            aHolder.progressLabel.setText(R.string.skz_trophies_claim_prize);
            Picasso.with(aHolder.imageGift.getContext()).load(R.drawable.skz_trophy_gift_enable).into(aHolder.imageGift);

            // With only an end value, each animator runs from the gift's current scale, just reset
            // to 1, up to 1.1 and back, 500 ms each way, until the next bind cancels the set.
            final ObjectAnimator animScaleX = ObjectAnimator.ofFloat(aHolder.imageGift, "scaleX", 1.1f);
            animScaleX.setRepeatCount(ValueAnimator.INFINITE);
            animScaleX.setRepeatMode(ValueAnimator.REVERSE);
            final ObjectAnimator animScaleY = ObjectAnimator.ofFloat(aHolder.imageGift, "scaleY", 1.1f);
            animScaleY.setRepeatCount(ValueAnimator.INFINITE);
            animScaleY.setRepeatMode(ValueAnimator.REVERSE);
            aHolder.mAnimation.playTogether(animScaleX, animScaleY);
            aHolder.mAnimation.setDuration(500L);
            aHolder.mAnimation.start();

        } else if (aTrophy.getState().equalsIgnoreCase("CLAIMED")) {
            Picasso.with(aHolder.imageGift.getContext()).load(R.drawable.skz_trophy_gift_disable).into(aHolder.imageGift);
            aHolder.imageGift.setVisibility(View.INVISIBLE);
            aHolder.progressLabel.setText(R.string.skz_trophies_completed_progress);

        } else {
            Picasso.with(aHolder.imageGift.getContext()).load(R.drawable.skz_trophy_gift_disable).into(aHolder.imageGift);
            aHolder.progressLabel.setText(aTrophy.getProgress().toString() + "/" + aTrophy.getGoal().toString());
            aHolder.imageOverlay.setVisibility(View.VISIBLE);
        }
    }
}
