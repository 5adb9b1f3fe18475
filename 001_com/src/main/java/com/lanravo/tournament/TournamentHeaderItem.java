/*
 * Holds one category header row with its type key, display name, tournament count and an icon
 * resource chosen from the type, and writes these to a Parcel and reads them back so the item can
 * be rebuilt.
 */
package com.lanravo.tournament;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.R;
import com.lanravo.widget.AdapterItem;

public class TournamentHeaderItem implements AdapterItem {
    public final String type;
    public final String name;
    public final int icon;
    public final int count;

    /**
     * Matches the type ignoring case, so "cash" and "Cash" both give the cash icon; an unknown
     * type gives 0, which the header view uses as no left drawable, and a null type throws
     * NullPointerException.
     */
    public static int getIcon(String aCategoryType) {
        switch (aCategoryType.toUpperCase()) {
            case "CASH":
                return R.drawable.ic_gametype_cash;
            case "COOP":
                return R.drawable.ic_gametype_coop;
            case "TOURNAMENT":
                return R.drawable.ic_gametype_tournament;
            case "LIVE":
                return R.drawable.ic_gametype_live_events;
            case "EVENT":
                return R.drawable.ic_gametype_events;
            case "Z":
                return R.drawable.ic_gametype_z;
            default:
                return 0;
        }
    }

    public TournamentHeaderItem(String aType, String aName, int aCount) {
        this.type = aType;
        // The icon is worked out once here and then parcelled as an int, so a restored item keeps
        // it without calling getIcon again.
        this.icon = getIcon(aType);
        this.name = aName;
        this.count = aCount;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them: two strings, then two ints;
     * changing one order without the other mixes up the fields.
     */
    private TournamentHeaderItem(Parcel aSource) {
        type = aSource.readString();
        name = aSource.readString();
        icon = aSource.readInt();
        count = aSource.readInt();
    }

    @Override
    public int getViewType() {
        return TournamentAdapter.HEADER_ITEM_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        aDest.writeString(type);
        aDest.writeString(name);
        aDest.writeInt(icon);
        aDest.writeInt(count);
    }

    public static final Parcelable.Creator<TournamentHeaderItem> CREATOR =
            new Parcelable.Creator<TournamentHeaderItem>() {
                @Override
                public TournamentHeaderItem createFromParcel(Parcel aSource) {
                    return new TournamentHeaderItem(aSource);
                }

                @Override
                public TournamentHeaderItem[] newArray(int aSize) {
                    return new TournamentHeaderItem[aSize];
                }
            };

}
