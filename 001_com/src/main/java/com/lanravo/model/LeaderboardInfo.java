/*
 * Holds a player's rank and winnings for cash and for z, filled by Gson through the @Expose fields
 * or rebuilt from a Parcel, with read-only getters.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class LeaderboardInfo implements Parcelable
{
    public static final Parcelable.Creator<LeaderboardInfo> CREATOR = new Parcelable.Creator<LeaderboardInfo>( )
    {
        public LeaderboardInfo createFromParcel( Parcel in )
        {
            return new LeaderboardInfo( in );
        }

        public LeaderboardInfo[] newArray( int size )
        {
            return new LeaderboardInfo[size];
        }
    };
    @Expose
    private int cashRank;
    @Expose
    private double cashWinnings;
    @Expose
    private int zRank;
    @Expose
    private int zWinnings;

    /**
     * Reads int, double, int, int in writeToParcel's order. cashWinnings is a double but zWinnings
     * is an int, so each type must also match on both sides or the later values are misread.
     */
    protected LeaderboardInfo( Parcel in )
    {
        cashRank = in.readInt( );
        cashWinnings = in.readDouble( );
        zRank = in.readInt( );
        zWinnings = in.readInt( );
    }

    public int getCashRank( )
    {
        return cashRank;
    }

    public double getCashWinnings( )
    {
        return cashWinnings;
    }

    public int getZRank( )
    {
        return zRank;
    }

    public int getZWinnings( )
    {
        return zWinnings;
    }

    @Override
    public int describeContents( )
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest , int flags )
    {
        dest.writeInt( cashRank );
        dest.writeDouble( cashWinnings );
        dest.writeInt( zRank );
        dest.writeInt( zWinnings );
    }
}
