/*
 * Turns a leaderboard's player list into alternating divider and player rows. It keeps a map from
 * user id to row position so callers can find a player's row. Each row is bound with the current
 * user's id, a winnings format chosen by whether the leaderboard is cash or Z, and the
 * leaderboard's prizes.
 */
package com.lanravo.leaderboard;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Leaderboard;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.AbstractStateSavingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaderboardAdapter extends AbstractStateSavingAdapter<LeaderboardAdapterItem, LeaderboardViewHolder> {

    public static final int ONE_PLAYER = 1;
    public static final int DIVIDER = 999;

    private final Leaderboard leaderboard;
    private final String userId;
    private final int winningsFormatResource;
    private final LayoutInflater inflater;
    private final HashMap<String, Integer> playerIndex = new HashMap<>();

    public LeaderboardAdapter(Context aContext, Leaderboard aLeaderboard, List<Leaderboard.Player> aPlayers) {
        leaderboard = aLeaderboard;

        final LanravoUserPreferences prefs = LanravoUserPreferences.instance(aContext);
        // Null when no user is stored, and it is still passed to every bind call.
        userId = prefs.getUser() != null ? prefs.getUser().getId() : null;

        winningsFormatResource = leaderboard.isCash()
            ? R.string.skz_leader_winnings_cash_fmt
            : R.string.skz_leader_winnings_z_fmt;

        inflater = LayoutInflater.from(aContext);

        // With no players the list stays empty, so not even the top and bottom dividers are shown.
        if (aPlayers.size() == 0) return;

        mItems.addAll(getItems(aPlayers));
        updateIndex();
    }

    public int getPositionOfPlayer(Leaderboard.Player aPlayer) {
        Integer pos = playerIndex.get(aPlayer.getUserId());
        // Returns -1 when the player's user id appears in no row.
        return pos == null ? -1 : pos.intValue();
    }

    public void setItems(ArrayList<LeaderboardAdapterItem> aItems) {
        mItems.clear();
        mItems.addAll(aItems);
        updateIndex();
    }

    /**
     * Must run after every change to mItems, since positions are cached here. When a user id
     * occurs in several rows, the last row wins.
     */
    private void updateIndex() {
        playerIndex.clear();
        for (int i = 0; i < mItems.size(); i++) {
            Leaderboard.Player[] players = mItems.get(i).getPlayers();
            if (players == null) continue;

            for (Leaderboard.Player player : players) {
                playerIndex.put(player.getUserId(), i);
            }
        }
    }

    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ONE_PLAYER:
                View singleItem = inflateItem(R.layout.leaderboard_item_single, parent);
                return SinglePlayerItem.getViewHolder(leaderboard, singleItem);

            // A DIVIDER-plus-drawable-id type lands here, as does any other type that is not
            // ONE_PLAYER.
            default:
                return DividerItem.getViewHolder(inflateItem(R.layout.leaderboard_divider, parent));
        }
    }

    private View inflateItem(@LayoutRes int aLayout, ViewGroup aParent) {
        return inflater.inflate(aLayout, aParent, false);
    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        holder.bind(mItems.get(position), userId, winningsFormatResource, leaderboard.getPrizes());
    }

    public static ArrayList<LeaderboardAdapterItem> getItems(List<Leaderboard.Player> players) {
        ArrayList<LeaderboardAdapterItem> items = new ArrayList<>();

        // top border
        items.add(new DividerItem().setType(DividerItem.Position.TOP));
        // Player i ends up at position 2i+1. For three players the list is TOP, P0, MIDDLE, P1,
        // MIDDLE, P2, BOTTOM, which is seven items.
        for (int i = 0; i < players.size(); i++) {
            // Skipping i == 0 keeps the top divider from being followed directly by a middle one.
            if (i > 0)
                items.add(new DividerItem().setType(DividerItem.Position.MIDDLE));

            items.add(new SinglePlayerItem().setPlayer(players.get(i)));
        }

        items.add(new DividerItem().setType(DividerItem.Position.BOTTOM));

        return items;
    }
}
