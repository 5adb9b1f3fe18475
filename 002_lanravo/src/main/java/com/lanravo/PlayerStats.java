package com.lanravo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import java.util.Date;

import org.json.JSONObject;

public final class PlayerStats implements Parcelable {
    public String username;
    public String tauntText;
    public double meanScore;
    private double highestScore;
    public double bestScore;
    public long totalPlayed;
    public long wins;
    public long winStreak;
    public double winRatio;
    public String recentGames;
    public Date dateJoined;
    public int rank;
    public String profilePictureUrl;

    public PlayerStats(JSONObject stats) {
        this.username = Analytics.getString(stats, "username", null);

        // Taunt text stays null when no activeTaunt object is present.
        JSONObject jTaunt = Analytics.getJSONObject(stats, "activeTaunt");
        if (jTaunt != null) {
            this.tauntText = Analytics.getString(jTaunt, "text", null);
        }
        // Missing numbers default to 0, missing strings and dates to null.
        this.meanScore = Analytics.getDouble(stats, "meanScore", 0.0);
        this.highestScore = Analytics.getDouble(stats, "highestScore", 0.0);
        this.bestScore = Analytics.getDouble(stats, "bestScore", 0.0);
        this.totalPlayed = Analytics.getLong(stats, "totalPlayed", 0L);
        this.wins = Analytics.getLong(stats, "wins", 0L);
        this.winStreak = Analytics.getLong(stats, "winStreak", 0L);
        this.winRatio = Analytics.getDouble(stats, "winRatio", 0.0);
        this.recentGames = Analytics.getString(stats, "recentGames", null);
        this.dateJoined = Analytics.getDate(stats, "dateJoined", null);
        this.profilePictureUrl = Analytics.getString(stats, "profilePictureUrl", null);
        this.rank = Analytics.getInt(stats, "rank", 0);
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel pout, int arg1) {
        pout.writeString(this.username);
        pout.writeString(this.tauntText);
        pout.writeDouble(this.meanScore);
        pout.writeDouble(this.highestScore);
        pout.writeDouble(this.bestScore);
        pout.writeLong(this.totalPlayed);
        pout.writeLong(this.wins);
        pout.writeLong(this.winStreak);
        pout.writeDouble(this.winRatio);
        pout.writeString(this.recentGames);
        // A null dateJoined, the default when the field is missing, is marked by a leading
        // flag byte.
        pout.writeByte((byte) (this.dateJoined != null ? 1 : 0));
        if (this.dateJoined != null) {
            pout.writeLong(this.dateJoined.getTime());
        }
        pout.writeInt(this.rank);
        pout.writeString(this.profilePictureUrl);
    }

    /**
     * Reads in the same order writeToParcel writes; the date is rebuilt from epoch milliseconds.
     */
    private PlayerStats(Parcel pin) {
        this.username = pin.readString();
        this.tauntText = pin.readString();
        this.meanScore = pin.readDouble();
        this.highestScore = pin.readDouble();
        this.bestScore = pin.readDouble();
        this.totalPlayed = pin.readLong();
        this.wins = pin.readLong();
        this.winStreak = pin.readLong();
        this.winRatio = pin.readDouble();
        this.recentGames = pin.readString();
        this.dateJoined = pin.readByte() != 0 ? new Date(pin.readLong()) : null;
        this.rank = pin.readInt();
        this.profilePictureUrl = pin.readString();
    }

    public static final Creator<PlayerStats> CREATOR = new Creator<PlayerStats>() {
        public PlayerStats createFromParcel(Parcel pin) {
            return new PlayerStats(pin);
        }

        public PlayerStats[] newArray(int size) {
            return new PlayerStats[size];
        }
    };

}
