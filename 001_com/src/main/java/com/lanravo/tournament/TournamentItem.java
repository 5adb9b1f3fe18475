/*
 * Wraps one tournament for the list together with its category's type, name, description and
 * highlight text, and parcels all five so the item can be rebuilt; its view type makes the adapter
 * show it as a tournament card.
 */
package com.lanravo.tournament;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.widget.AdapterItem;

public class TournamentItem implements AdapterItem {
    public final Tournament tournament;
    public final String categoryType;
    public final String categoryName;
    public final String categoryDescription;
    public final String highlightText;

    /**
     * Used for a tournament with no category: the type is fixed to "CODE", name and description
     * are empty, and highlight text is null.
     */
    public TournamentItem(Tournament tournament) {
        this.categoryType = "CODE";
        this.categoryName = "";
        this.categoryDescription = "";
        this.highlightText = null;
        this.tournament = tournament;
    }

    /**
     * The category's values are copied into final fields once, so later changes to the category
     * object do not reach this item; a null category throws NullPointerException.
     */
    public TournamentItem(TournamentCategory tournamentCategory, Tournament tournament) {
        this.categoryType = tournamentCategory.getType();
        this.categoryName = tournamentCategory.getName();
        this.categoryDescription = tournamentCategory.getDescription();
        this.highlightText = tournamentCategory.getHighlightText();
        this.tournament = tournament;
    }

    /**
     * Field order must match writeToParcel: four strings, then the tournament. readValue needs the
     * Tournament class loader to rebuild the tournament, and a null tournament written by
     * writeValue reads back as null.
     */
    private TournamentItem(Parcel source) {
        this.categoryType = source.readString();
        this.categoryName = source.readString();
        this.categoryDescription = source.readString();
        this.highlightText = source.readString();
        this.tournament = (Tournament) source.readValue(Tournament.class.getClassLoader());
    }

    @Override
    public int getViewType() {
        return TournamentAdapter.TOURNAMENT_ITEM_TYPE;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public String getHighlightText() {
        return highlightText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryType);
        dest.writeString(this.categoryName);
        dest.writeString(this.categoryDescription);
        dest.writeString(this.highlightText);
        dest.writeValue(this.tournament);
    }

    public static final Parcelable.Creator<TournamentItem> CREATOR = new Parcelable.Creator<TournamentItem>() {
        @Override
        public TournamentItem createFromParcel(Parcel aSource) {
            return new TournamentItem(aSource);
        }

        @Override
        public TournamentItem[] newArray(int aSize) {
            return new TournamentItem[aSize];
        }
    };
}
