/*
 * Holds a user's profile read from JSON: name, join date text, avatar, shoutout, game and trophy
 * counts, match history strings, flag and leaderboard info. getJoinedDate parses the joined text
 * lazily into a UTC Date and caches it. The class is Parcelable, and its Creator fills a new
 * instance field by field in the same order writeToParcel writes them.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserProfile implements Parcelable {
    /**
     * Date-only pattern read in UTC, so a joined value parses to midnight UTC of that day. Any
     * time part after the day is left unread.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private String joined;
    @Expose
    private String avatar_url;
    @Expose
    private String shoutout;
    @Expose
    private int total_games_played;
    @Expose
    private int trophies_awarded;
    @Expose
    private int trophies_earned;
    @Expose
    private int trophies_total;
    @Expose
    private String[] trophy_case;
    @Expose
    private int wins;
    @Expose
    private int win_streak;
    @Expose
    private String recent_match_history;
    @Expose
    private String pvp_match_history;
    @Expose
    private String flag_url;
    @Expose
    private LeaderboardInfo leaderboards;

    /**
     * Parsed cache of joined. It is not parcelled, so it is recomputed after unparcelling.
     */
    private Date joinedDate;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public Date getJoinedDate() {
        // Returns null when joined does not match the pattern, and the null cache lets the next
        // call try again.
        if (joinedDate == null) {
            joinedDate = PARSER.parse(joined, new ParsePosition(0));
        }
        return joinedDate;
    }

    public String getJoined() {
        return joined;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getShoutout() {
        return shoutout;
    }

    public int getTotalGamesPlayed() {
        return total_games_played;
    }

    public int getTrophiesEarned() {
        return trophies_earned;
    }

    public int getTrophiesAwarded() {
        return trophies_awarded;
    }

    public int getTrophiesTotal() {
        return trophies_total;
    }

    /**
     * Returns the array held by this object itself, so changes a caller makes to it show up here.
     */
    public String[] getTrophyCase() {
        return trophy_case;
    }

    public int getWins() {
        return wins;
    }

    public int getWinStreak() {
        return win_streak;
    }

    public String getRecentMatchHistory() {
        return recent_match_history;
    }

    public String getPvpMatchHistory() {
        return pvp_match_history;
    }

    public String getFlagUrl() {
        return flag_url;
    }

    public LeaderboardInfo getLeaderboardInfo() {
        return this.leaderboards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.joined);
        dest.writeString(this.avatar_url);
        dest.writeString(this.shoutout);
        dest.writeInt(this.total_games_played);
        dest.writeInt(this.trophies_awarded);
        dest.writeInt(this.trophies_earned);
        dest.writeInt(this.trophies_total);
        // writeStringArray keeps a null array distinct from an empty one, and createStringArray in
        // the Creator reads it back from the same slot.
        dest.writeStringArray(this.trophy_case);
        dest.writeInt(this.wins);
        dest.writeInt(this.win_streak);
        dest.writeString(this.recent_match_history);
        dest.writeString(this.pvp_match_history);
        dest.writeString(this.flag_url);
        dest.writeValue(leaderboards);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        // This class has no Parcel constructor, so the read order below must match writeToParcel
        // line for line.
        public UserProfile createFromParcel(Parcel source) {
            UserProfile u = new UserProfile();
            u.id = source.readString();
            u.username = source.readString();
            u.joined = source.readString();
            u.avatar_url = source.readString();
            u.shoutout = source.readString();
            u.total_games_played = source.readInt();
            u.trophies_awarded = source.readInt();
            u.trophies_earned = source.readInt();
            u.trophies_total = source.readInt();
            u.trophy_case = source.createStringArray();
            u.wins = source.readInt();
            u.win_streak = source.readInt();
            u.recent_match_history = source.readString();
            u.pvp_match_history = source.readString();
            u.flag_url = source.readString();
            // readValue restores the nested LeaderboardInfo, or null if none was written.
            u.leaderboards = (LeaderboardInfo) source.readValue(LeaderboardInfo.class.getClassLoader());
            return u;
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
