package com.lanravo.trophies;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An adapter for trophy lists.
 * Use it to create trophy lists for portrait and landscape orientations.
 */
public class TrophyAdapter extends AbstractStateSavingAdapter<TrophyItem, TrophyViewHolder> {

    /**
     * Bundle key used both when saving and when restoring the trophy list.
     */
    private static final String TROPHIES = ".trophies";

    private final boolean isPortrait;

    private boolean isForOtherUser = false;

    private final OnTrophyClickListener clickListener;

    /**
     * Interface for responding to Trophy clicks
     */
    public interface OnTrophyClickListener {
        /**
         * publicly accessable method to claim a trophy
         * Do nothing if it's not appropriate to claim the trophy
         *
         * @param aTrophy - The trophy that the user would like to claim.
         */
        void onTrophyClaim(Trophy aTrophy);
    }

    /**
     * creates the Trophy adapter from a saved state
     *
     * @param aContext
     * @param aSavedState - The saved state holding the trophies stored by {@link #onSaveInstanceState(Bundle)}.
     * @param aClickListener - The click listener specific to the displayed Trophies
     */
    public TrophyAdapter(Context aContext, Bundle aSavedState, OnTrophyClickListener aClickListener) {
        // Only the Trophy objects are saved, so a restored adapter is always the own-user kind
        // with no earned flags. The bundle must hold the list, or this throws.
        this(aContext, aSavedState.<Trophy>getParcelableArrayList(TROPHIES).toArray(new Trophy[0]), aClickListener);
    }

    /**
     * creates the Trophy adapter for another user's trophies
     *
     * @param aContext
     * @param trophyList           - The Trophies to display
     * @param indexOfTrophyWonList - earned trophy indexs
     */
    public TrophyAdapter(Context aContext, Trophy[] trophyList, int[] indexOfTrophyWonList) {
        super();

        this.isForOtherUser = true;

        this.isPortrait = ViewUtils.isPortrait(aContext);
        this.clickListener = null;

        // A set makes the per-trophy earned lookup cheap. Duplicate indexes collapse into one.
        HashSet<Integer> trophyIndexSet = new HashSet();
        for (int trophyIndex : indexOfTrophyWonList)
            trophyIndexSet.add(trophyIndex);


        addItems(trophyList, trophyIndexSet);
    }

    /**
     * creates the Trophy adapter
     *
     * @param aContext
     * @param aTrophiesArray - The Trophies to display
     * @param aClickListener - The click listener specific to the displayed Trophies
     */
    public TrophyAdapter(Context aContext, Trophy[] aTrophiesArray, OnTrophyClickListener aClickListener) {
        super();

        this.isForOtherUser = false;

        this.isPortrait = ViewUtils.isPortrait(aContext);
        this.clickListener = aClickListener;

        addItems(aTrophiesArray, null);
    }

    /**
     * Portrait gives one item per trophy. Landscape pairs trophies two per row; with an odd count
     * the last row's right trophy is null. For example, 5 trophies make rows {0,1}, {2,3},
     * {4,null}.
     */
    private void addItems(Trophy[] aTrophiesArray, HashSet<Integer> earnedTrophyIndexSet) {
        if (isPortrait) {
            Timber.i("Portrait Trophy items...");
            for(int i = 0; i < aTrophiesArray.length; i++) {
                // Earned flags are only set for another user's trophies. For the own-user adapter
                // the flags keep their default, false.
                if (isForOtherUser && earnedTrophyIndexSet != null) {
                    mItems.add(new TrophyItem.Portrait(aTrophiesArray[i],earnedTrophyIndexSet.contains(i)));
                }
                else {
                    mItems.add(new TrophyItem.Portrait(aTrophiesArray[i]));
                }
            }
        }
        else {
            Timber.i("Landscape Trophy items...");
            for(int i = 0; i < aTrophiesArray.length; i+=2) {
                Trophy trophyL = aTrophiesArray[i];
                Trophy trophyR = null;
                if (i + 1 < aTrophiesArray.length) {
                    trophyR = aTrophiesArray[i + 1];
                }
                if (isForOtherUser && earnedTrophyIndexSet != null) {
                    // For a row starting at index i, the left trophy is index i and the right is
                    // i+1. The right flag is looked up even when there is no right trophy.
                    mItems.add(new TrophyItem.Landscape(trophyL, trophyR,earnedTrophyIndexSet.contains(i),earnedTrophyIndexSet.contains(i+1)));
                }
                else
                    mItems.add(new TrophyItem.Landscape(trophyL, trophyR));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aBundle) {
        ArrayList<Trophy> trophies = new ArrayList<>();
        if (isPortrait) {
            // The casts depend on isPortrait matching the item type built in addItems.
            for (TrophyItem item : mItems)
                trophies.add(((TrophyItem.Portrait) item).trophy);
        }
        else {
            for (TrophyItem item : mItems) {
                TrophyItem.Landscape row = ((TrophyItem.Landscape) item);
                trophies.add(row.trophyL);
                // Skips the empty right slot, so the saved list has exactly the original trophies
                // in order.
                if (row.trophyR != null)
                    trophies.add(row.trophyR);
            }
        }
        aBundle.putParcelableArrayList(TROPHIES, trophies);
    }

    @Override
    public TrophyViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        // Another user's trophies use separate layouts and holders that take no click listener.
        if (isForOtherUser ) {
            int layout = (isPortrait) ? R.layout.skz_trophy_item_for_other_user : R.layout.skz_trophy_item_for_other_user_landscape;
            final View itemView = inflate(aParent, layout);
            return (isPortrait) ? new TrophyViewHolderForOthers.Portrait(itemView) :  new TrophyViewHolderForOthers.Landscape(itemView);
        }
        final int layout = (isPortrait) ? R.layout.skz_trophy_item : R.layout.skz_trophy_item_landscape;
        final View itemView = inflate(aParent, layout);
        return (isPortrait) ? new TrophyViewHolder.Portrait(itemView, clickListener) :  new TrophyViewHolder.Landscape(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(TrophyViewHolder holder, int position) {
        final TrophyItem aItem = mItems.get(position);
        holder.bind(aItem);
    }
}
