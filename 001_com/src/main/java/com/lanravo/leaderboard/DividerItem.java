/*
 * Supplies the divider rows that frame and separate player rows in the leaderboard list. setType
 * picks a drawable from the Position ordinal, and that drawable then drives both the view type and
 * the image bound into the row. Only the drawable id travels through a Parcel.
 */
package com.lanravo.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Leaderboard;

import java.util.List;

/**
 * Item to display the top|middle|bottom dividers for single items
 */
public class DividerItem implements LeaderboardAdapterItem {

    public enum Position {TOP, MIDDLE, BOTTOM}

    /**
     * Indexed by Position.ordinal(), so the entries must stay in TOP, MIDDLE, BOTTOM order and the
     * array must be as long as the enum.
     */
    private static final int[] DIV_IDS = {
        R.drawable.divider_rank_list_top,
        R.drawable.divider_rank_list_middle,
        R.drawable.divider_rank_list_middle
    };

    private int mDrawable;

    public DividerItem setType(Position aPosition) {
        return setDrawable(DIV_IDS[aPosition.ordinal()]);
    }

    private DividerItem setDrawable(@DrawableRes int aDrawableRes) {
        mDrawable = aDrawableRes;
        return this;
    }

    @Override
    public int getViewType() {
        // Adding the drawable id makes the view type differ for each drawable. Any type the
        // adapter receives other than ONE_PLAYER goes to the divider holder.
        return LeaderboardAdapter.DIVIDER + mDrawable;
    }

    @Override
    public Leaderboard.Player[] getPlayers() {
        // Null tells the adapter's index builder to skip this row when mapping user ids to
        // positions.
        return null;
    }

    @DrawableRes
    public int getDrawable() {
        return mDrawable;
    }

    @Override
    public LeaderboardViewHolder getViewHolder(LayoutInflater aInflater, ViewGroup aParent, Leaderboard aLeaderboard) {
        return getViewHolder(aInflater.inflate(R.layout.leaderboard_divider, aParent, false));
    }

    public static LeaderboardViewHolder getViewHolder(View aView) {
        return new LeaderboardViewHolder(aView) {
            @Override
            public void init() {
                // ignore
            }

            @Override
            public void prepForHome() {
                // ignore
            }

            @Override
            public void prepForCustom() {
                // ignore
            }

            // Casts the item to DividerItem, so this holder must only ever be bound with divider
            // items.
            @Override
            public void bind(LeaderboardAdapterItem aItem, String aUserId, @StringRes int aWinFmt, List<Leaderboard.Prize> aPrizes) {
                ((ImageView) itemView).setImageResource(((DividerItem) aItem).getDrawable());
            }
        };
    }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(mDrawable); }
    public static final Parcelable.Creator<DividerItem> CREATOR = new Parcelable.Creator<DividerItem>() {
        public DividerItem createFromParcel(Parcel source) {
            // Rebuilt through setDrawable rather than setType, so the restored item keeps its
            // drawable but not its Position.
            return new DividerItem().setDrawable(source.readInt());
        }

        public DividerItem[] newArray(int size) {
            return new DividerItem[size];
        }
    };
}
