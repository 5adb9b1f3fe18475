/*
 * Wraps one leaderboard player as an adapter item of the single-player view type and supplies its
 * view holder. The holder inflates the single-item layout and builds a LeaderboardPlayerHolder for
 * the board's type in init(). When binding, it marks the row as the user's by comparing the
 * player's id with the current user's id. The item is parcelled as just its player.
 */
package com.lanravo.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Leaderboard;

import java.util.List;

public class SinglePlayerItem implements LeaderboardAdapterItem {

    /**
     * Holds exactly one element once setPlayer has run and is null before that, so getPlayers and
     * bind need setPlayer to be called first.
     */
    private Leaderboard.Player[] players;

    public SinglePlayerItem setPlayer(Leaderboard.Player aPlayer) {
        this.players = new Leaderboard.Player[1];
        this.players[0] = aPlayer;
        return this;
    }

    @Override
    public int getViewType() {
        return LeaderboardAdapter.ONE_PLAYER;
    }

    @Override
    public Leaderboard.Player[] getPlayers() {
        return players;
    }

    @Override
    public LeaderboardViewHolder getViewHolder(LayoutInflater aInflater,
                                               ViewGroup aParent, final Leaderboard aLeaderboard) {
        View singleItem = aInflater.inflate(R.layout.leaderboard_item_single, aParent, false);
        return getViewHolder(aLeaderboard, singleItem);
    }

    /**
     * Static so that a caller can wrap an already inflated view. The anonymous holder captures
     * aLeaderboard, whose type is read when init() runs from the base constructor.
     */
    public static LeaderboardViewHolder getViewHolder(final Leaderboard aLeaderboard, View aView) {
        return
                new LeaderboardViewHolder(aView) {
                    private LeaderboardPlayerHolder mHolder;

                    @Override
                    public void init() {
                        mHolder = new LeaderboardPlayerHolder(itemView,
                                aLeaderboard.getType());
                    }

                    @Override
                    public void prepForHome() {
                        mHolder.prepForHome();
                    }

                    @Override
                    public void prepForCustom() {
                        mHolder.prepForCustom();
                    }

                    @Override
                    public void bind(LeaderboardAdapterItem aItem, String aUserId,
                                     @StringRes int aWinFmtRes, List<Leaderboard.Prize> prizes) {
                        // The cast assumes the adapter passes a SinglePlayerItem, and only the
                        // first player is used. A null aUserId never matches, so that row is
                        // styled as another player's.
                        Leaderboard.Player player = ((SinglePlayerItem) aItem).players[0];
                        mHolder.bindPlayer(player, player.getUserId().equals(aUserId), aWinFmtRes, prizes);
                    }
                };
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only players[0] is written, with flags 0. createFromParcel reads it back with the Player
        // class loader and rebuilds the item through setPlayer.
        dest.writeParcelable(players[0], 0);
    }

    public static final Parcelable.Creator<SinglePlayerItem> CREATOR = new Parcelable.Creator<SinglePlayerItem>() {
        @Override
        public SinglePlayerItem createFromParcel(Parcel source) {
            Leaderboard.Player player = source.readParcelable(
                    Leaderboard.Player.class.getClassLoader());
            return new SinglePlayerItem().setPlayer(player);
        }

        @Override
        public SinglePlayerItem[] newArray(int size) {
            return new SinglePlayerItem[size];
        }
    };
}
