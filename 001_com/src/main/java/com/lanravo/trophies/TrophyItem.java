/*
 * Defines the list rows that the trophy adapter shows: a Portrait row holds one trophy, and a
 * Landscape row holds a left and right pair, each with an earned flag for another user's trophies.
 * Both subclasses are Parcelable, writing their trophies with writeValue and their flags as single
 * bytes, and each CREATOR reads them back in the same order.
 */
package com.lanravo.trophies;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Trophy;
import com.lanravo.widget.AdapterItem;

/**
 * A {@link AdapterItem} which can have an associated
 * {@link TrophyViewHolder}.
 */
public abstract class TrophyItem implements AdapterItem {

    /**
     * Both subclasses return 0, so the view type does not tell Portrait from Landscape rows; the
     * adapter picks the layout and holder from its own orientation flag instead.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    public static class Portrait extends TrophyItem {
        Trophy trophy;
        /**
         * Stays false unless the two-argument constructor sets it; for example, the trophy at
         * index 3 with an earned index set of {3} gets true.
         */
        boolean isEarned = false;

        public Portrait(Trophy aTrophy) {
            this.trophy = aTrophy;
        }

        public Portrait(Trophy aTrophy, boolean aIsEarned) {
            this.trophy = aTrophy;
            this.isEarned = aIsEarned;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.trophy);
            // The earned flag is written after the trophy and read back in the same order.
            dest.writeByte(this.isEarned ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<Portrait> CREATOR = new Parcelable.Creator<Portrait>() {
            @Override
            public Portrait createFromParcel(Parcel source) {
                // Reads the trophy, then the earned flag byte written after it.
                return new Portrait((Trophy) source.readValue(Trophy.class.getClassLoader()),
                        source.readByte() != 0);
            }

            @Override
            public Portrait[] newArray(int size) {
                return new Portrait[size];
            }
        };
    }

    public static class Landscape extends TrophyItem {
        Trophy trophyL;
        /**
         * May be null when the trophy list has an odd length; five trophies give the rows (0,1),
         * (2,3) and (4,null).
         */
        Trophy trophyR;
        boolean isLeftTrophyEarned = false;
        /**
         * Both flags default to false; only the four-argument constructor sets them.
         */
        boolean isRightTrophyEarned = false;

        public Landscape(Trophy aTrophyL, Trophy aTrophyR) {
            this.trophyL = aTrophyL;
            this.trophyR = aTrophyR;
        }

        public Landscape(Trophy aTrophyL, Trophy aTrophyR, boolean isLeftTrophyEarned, boolean isRightTrophyEarned) {
            this.trophyL = aTrophyL;
            this.trophyR = aTrophyR;
            this.isLeftTrophyEarned = isLeftTrophyEarned;
            this.isRightTrophyEarned = isRightTrophyEarned;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used for each trophy, so a null right trophy is written and read back
            // as null.
            dest.writeValue(this.trophyL);
            dest.writeValue(this.trophyR);
            dest.writeByte(this.isLeftTrophyEarned ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isRightTrophyEarned ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<Landscape> CREATOR = new Parcelable.Creator<Landscape>() {
            @Override
            public Landscape createFromParcel(Parcel source) {
                // Reads the two trophies and then the two earned-flag bytes in the order they were
                // written.
                return new Landscape((Trophy) source.readValue(Trophy.class.getClassLoader()),
                        (Trophy) source.readValue(Trophy.class.getClassLoader()),
                        source.readByte() != 0, source.readByte() != 0);
            }

            @Override
            public Landscape[] newArray(int size) {
                return new Landscape[size];
            }
        };
    }
}
