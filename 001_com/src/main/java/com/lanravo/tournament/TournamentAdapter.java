package com.lanravo.tournament;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Tournament;
import com.lanravo.widget.AbstractStateSavingAdapter;
import com.lanravo.widget.AdapterItem;

import java.util.Collection;

/**
 * Shows a mixed list of headers, tournament cards, a code-entry button, a bouncy arrow and
 * spacers, each row choosing its layout from the item's view type.
 */
public class TournamentAdapter extends AbstractStateSavingAdapter<AdapterItem, TournamentAdapter.TournamentListViewHolder> {
    /**
     * A ViewType for a large header for a tournament type.
     */
    public static final int HEADER_ITEM_TYPE = 0;
    /**
     * A ViewType for an individual tournament
     */
    public static final int TOURNAMENT_ITEM_TYPE = 4;
    /**
     * A ViewType for a button to allow the user to specify a tournament code
     */
    public static final int MATCH_CODE_BUTTON = 10;

    /**
     * A ViewType for the bouncy arrow.
     */
    public static final int HEADER_BOUNCY_ARROW = 20;

    /**
     * A ViewType for a light weight spacer.
     */
    public static final int SEPARATOR = 100;

    /**
     * An interface to send events triggered by tournament list events to the parent activity or fragment.
     */
    public interface TournamentListener {
        /**
         * Called when the user wishes to see more tournaments of a given type
         * @param type  the type of tournament to show
         */
        void launchMore(String type);

        /**
         * Called when the user wishes to launch an individual tournament
         * @param tournament the tournament to launch
         */
        void launchTournament(Tournament tournament);

        /**
         * Called to show the subscribe dialog for a tournament
         * @param tournament the tournament for which to subscribe
         */
        void showSubscribeDialog(Tournament tournament);

        /**
         * Called when the user wishes to enter tournament code manually.
         */
        void inputTournamentCode();
    }

    /**
     * The view holder for this adapter.
     */
    public static abstract class TournamentListViewHolder extends RecyclerView.ViewHolder {
        public TournamentListViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AdapterItem aAdapterItem);
    }

    private final TournamentListener mTournamentListener;
    private final boolean mHideCardBackground;

    /**
     * Restores the item list from a saved Bundle; the listener and background flag are not part of
     * the saved state and must be passed again.
     */
    public TournamentAdapter(Bundle aBundle, TournamentListener aTournamentListener, boolean aHideCardBackground) {
        super(aBundle);
        this.mTournamentListener = aTournamentListener;
        this.mHideCardBackground = aHideCardBackground;
    }

    public TournamentAdapter(Collection<? extends AdapterItem> aItems, TournamentListener aTournamentListener, boolean aHideCardBackground) {
        super(aItems);
        this.mTournamentListener = aTournamentListener;
        this.mHideCardBackground = aHideCardBackground;
    }

    @Override
    public TournamentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type not matched below, including SEPARATOR, falls through to the spacer, so a
        // new type without its own case renders as blank space rather than failing.
        switch (viewType) {
            case HEADER_ITEM_TYPE:
                View header = inflate(parent, R.layout.tournament_card_header);
                return new TournamentHeaderViewHolder(header, mTournamentListener);

            case TOURNAMENT_ITEM_TYPE:
                View card = inflate(parent, R.layout.tournament_card);
                // Removing the background here, at creation, applies to every card this adapter
                // ever makes; the flag cannot change per item.
                if (mHideCardBackground) {
                    card.setBackgroundDrawable(null);
                }
                return new TournamentViewHolder(card, mTournamentListener);

            case MATCH_CODE_BUTTON:
                View button = inflate(parent, R.layout.tournament_select_by_id_button);
                return new TournamentInputCodeButtonHolder(button, mTournamentListener);

            case HEADER_BOUNCY_ARROW:
                //noinspection ConstantConditions
                View bouncyArrow = inflate(parent, R.layout.tournament_bouncy_arrow);
                return new TournamentBouncyArrowHolder(bouncyArrow);
            default:
                // A light-weight spacer
                return new TournamentListViewHolder(inflate(parent, R.layout.spacer)) {
                    @Override
                    public void bind(AdapterItem aAdapterItem) {

                    }
                };
        }
    }

    @Override
    public void onBindViewHolder(TournamentListViewHolder holder, int position) {
        // Each holder casts the item to the type it expects, so an item's view type must match the
        // holder built for that type or this call throws ClassCastException.
        holder.bind(mItems.get(position));
    }
}
