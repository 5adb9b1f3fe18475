package com.lanravo.leaderboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravo.model.Leaderboard;
import com.lanravo.widget.AdapterItem;

/**
 * Adapter item that implements a getViewHolder() method to construct an appropriate view holder
 */
public interface LeaderboardAdapterItem extends AdapterItem {
    /**
     * Each item builds the view holder that matches its own layout.
     */
    LeaderboardViewHolder getViewHolder(LayoutInflater aInflater, ViewGroup aParent, Leaderboard aLeaderboard);

    /**
     * Players shown by this item, or null when it shows none (dividers).
     */
    Leaderboard.Player[] getPlayers();
}
