package com.lanravo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcel write and read orders must match field for field.
 */
public final class LeaderboardEntry implements Parcelable {

    private int entryId;
    private int points;
    private int wins;
    private int losses;
    private int draws;
    private String alias;
    private String badges;
    public String username;
    public HashMap<String, Object> metrics;
    public TournamentPlayer tournamentPlayer;
    public String tauntText;
    public String profilePictureUrl;

    /**
     * Sorts null entries and entries without a tournament player last.
     */
    public static Comparator<LeaderboardEntry> RANK_ORDER = new Comparator() {

        public final int compare(Object object1, Object object2) {
            LeaderboardEntry entry = (LeaderboardEntry) object1;
            LeaderboardEntry entry2 = (LeaderboardEntry) object2;

            // check for entry being null
            if (entry == null) {
                if (entry2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (entry2 == null) {
                    return -1;
                }
            }

            // check of tournamentPlayer null
            if (entry.tournamentPlayer == null) {
                if (entry2.tournamentPlayer == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (entry2.tournamentPlayer == null) {
                    return -1;
                }
            }

            // Mutates the compared entries: any player whose status is not REPORTED has its
            // position overwritten with Integer.MAX_VALUE and keeps it after sorting.
            if (entry.tournamentPlayer.status != TournamentPlayer.ALIASYNC_PLAYER_STATUS_REPORTED) {
                entry.tournamentPlayer.position = Integer.MAX_VALUE;
            }

            if (entry2.tournamentPlayer.status != TournamentPlayer.ALIASYNC_PLAYER_STATUS_REPORTED) {
                entry2.tournamentPlayer.position = Integer.MAX_VALUE;
            }

            // Subtraction overflows when one position is MAX_VALUE and the other is negative,
            // giving the wrong sign; two MAX_VALUE positions compare as 0.
            return entry.tournamentPlayer.position - entry2.tournamentPlayer.position;
        }

    };

    public LeaderboardEntry() {
    }

    public LeaderboardEntry(JSONObject entry) {
        this.username = Analytics.getString(entry, "username", "");
        this.entryId = Analytics.getInt(entry, "entryId", 0);
        this.points = Analytics.getInt(entry, "points", 0);
        this.wins = Analytics.getInt(entry, "wins", 0);
        this.losses = Analytics.getInt(entry, "losses", 0);
        this.draws = Analytics.getInt(entry, "draws", 0);
        this.alias = Analytics.getString(entry, "alias", "");
        this.badges = Analytics.getString(entry, "badges", "");

        // Always non-null; on a parse error, metrics read so far are kept and the entry is still
        // built.
        this.metrics = new HashMap<String, Object>();
        if (!entry.isNull("metrics")) {
            try {
                JSONArray jMetrics = entry.getJSONArray("metrics");
                if (jMetrics != null) {
                    for (int i = 0; i < jMetrics.length(); i++) {
                        JSONObject jMetric = jMetrics.getJSONObject(i);
                        String name = Analytics.getString(jMetric, "name", "");
                        String value = Analytics.getString(jMetric, "value", "");
                        this.metrics.put(name, value);
                    }
                }
            } catch (JSONException e) {
                Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), e);
                e.printStackTrace();
                Analytics.logDebug("LANRAVO", entry.toString());
            }
        }

        // A TournamentPlayer is always created, even when the JSON has no tournamentPlayer object.
        this.tournamentPlayer = new TournamentPlayer(Analytics.getJSONObject(entry, "tournamentPlayer"));
        this.tauntText = Analytics.getString(entry, "tauntText", null);
        this.profilePictureUrl = Analytics.getString(entry, "profilePictureUrl", null);
    }

    /**
     * Only null counts as missing; the JSON constructor defaults to an empty string, so this is
     * true only for entries built other ways.
     */
    public final boolean isUsernameMissing() {
        boolean result = false;
        if (this.username == null) {
            result = true;
        }
        return result;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeInt(this.entryId);
        dest.writeInt(this.points);
        dest.writeInt(this.wins);
        dest.writeInt(this.losses);
        dest.writeInt(this.draws);
        dest.writeString(this.alias);
        dest.writeString(this.badges);

        Bundle bundle = new Bundle();
        bundle.putSerializable("metrics", this.metrics);
        dest.writeBundle(bundle);

        // Flags are passed as 0, not the caller's flags.
        dest.writeParcelable(this.tournamentPlayer, 0);
        dest.writeString(this.tauntText);
        dest.writeString(this.profilePictureUrl);
    }

    private LeaderboardEntry(Parcel in) {
        this.username = in.readString();
        this.entryId = in.readInt();
        this.points = in.readInt();
        this.wins = in.readInt();
        this.losses = in.readInt();
        this.draws = in.readInt();
        this.alias = in.readString();
        this.badges = in.readString();

        Bundle bundle = in.readBundle();
        // Unchecked cast; the bundle must hold the HashMap written by writeToParcel.
        this.metrics = (HashMap<String, Object>) bundle.getSerializable("metrics");
        this.tournamentPlayer = in.readParcelable(TournamentPlayer.class.getClassLoader());
        this.tauntText = in.readString();
        this.profilePictureUrl = in.readString();
    }

    public static final Creator<LeaderboardEntry> CREATOR = new Creator<LeaderboardEntry>() {
        public LeaderboardEntry createFromParcel(Parcel in) {
            return new LeaderboardEntry(in);
        }

        public LeaderboardEntry[] newArray(int size) {
            return new LeaderboardEntry[size];
        }
    };
    
}
