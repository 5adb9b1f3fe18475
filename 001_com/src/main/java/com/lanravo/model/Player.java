/*
 * Represents one participant's result in a match: identity, display data, score, prize amounts,
 * state and outcome. Instances come from a React Native ReadableMap (single or array), from a
 * Parcel, or from setters, and setMatch links a player to its match by copying the match ids and
 * deriving a uuid. Ordering, equality and hashing all use position alone, so sorting gives
 * ascending position and collections treat same-position players as equal. State and outcome are
 * tested against fixed upper-case strings.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Declares matchRemoteId together with uuid as the unique column pair; setMatch sets both of them.
 */
@Unique(columns = {"matchRemoteId", "uuid"})
public class Player extends Model implements Parcelable, Comparable<Player> {

    // Set only by setMatch, the ReadableMap constructor or the Parcel; a player made with the
    // no-arg constructor has it null.
    private String uuid;

    //Match Foreign Key
    private long matchLocalId;
    private String matchRemoteId;

    @Expose
    private String id;

    @Expose
    private String userId;

    @Expose
    private String name;

    @Expose
    private String avatarUrl;

    @Expose
    private String flagUrl;

    @Expose
    private double score;

    @Expose
    private double bestScore;

    @Expose
    private int position;

    @Expose
    private double cashPrize;

    @Expose
    private int zPrize;

    @Expose
    private int ticketzPrize;

    @Expose
    private String shoutout;

    @Expose
    private String state;

    @Expose
    private String entryId;

    @Expose
    private String thumbnailUrl;

    @Expose
    private String replayUrl;

    @Expose
    private String outcome;

    public Player() {
    }

    // A LIVE match gets a fresh random uuid on every call. Any other category gets a name-based
    // uuid from the bytes of the match id followed by the player id. For example, match "12" with
    // player "7" always hashes "127" to the same uuid, so id should be set before calling. aMatch
    // must not be null.
    public void setMatch(Match aMatch) {
        if ("LIVE".equals(aMatch.getCategory())) {
            uuid = UUID.randomUUID().toString();
        } else {
            uuid = UUID.nameUUIDFromBytes((aMatch.getId() + id).getBytes()).toString();
        }

      matchLocalId = aMatch._id;
      matchRemoteId = aMatch.getId();

    }

    public String getMatchId() {
        return matchRemoteId;
    }

    public String getId() {
        return id;
    }

    // True only for outcome "WIN"; a null outcome makes both this and isTie false.
    public boolean isWinner() {
        return "WIN".equals(outcome);
    }

    public boolean isTie() {
        return "DRAW".equals(outcome);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public double getScore() {
        return score;
    }

    public double getBestScore() {
        return bestScore;
    }

    public int getPosition() {
        return position;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public int getZPrize() {
        return zPrize;
    }

    public int getTicketzPrize() {
        return ticketzPrize;
    }

    public String getShoutout() {
        return shoutout;
    }

    public String getState() {
        return state;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOutcome() {
        return outcome;
    }

    // Sorts ascending by position, so a player at position 1 comes before one at 3.
    @Override
    public int compareTo(@NonNull Player another) {
        return Integer.valueOf(position).compareTo(another.getPosition());
    }

    // Falls back to avatarUrl only when thumbnailUrl is null; an empty string is returned as is.
    public String getAvailableThumbnailUrl() {
        if (getThumbnailUrl() == null) {
            return avatarUrl;
        } else {
            return thumbnailUrl;
        }
    }

    // Each state check is an exact, case-sensitive match, so a null state makes all four checks
    // false.
    public boolean isAborted() {
        return "ABORTED".equals(getState());
    }

    public boolean isFinished() {
        return "FINISHED".equals(getState());
    }

    public boolean isStarted() {
        return "STARTED".equals(getState());
    }

    public boolean isPending() {
        return "PENDING".equals(getState());
    }

    // Reads fields in exactly the order writeToParcel writes them, with thumbnailUrl last in both
    // after outcome; a change to one method must be made in the other.
    protected Player(Parcel in) {
        uuid = in.readString();
        matchLocalId = in.readLong();
        matchRemoteId = in.readString();
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        flagUrl = in.readString();
        score = in.readDouble();
        bestScore = in.readDouble();
        position = in.readInt();
        cashPrize = in.readDouble();
        zPrize = in.readInt();
        ticketzPrize = in.readInt();
        shoutout = in.readString();
        state = in.readString();
        entryId = in.readString();
        replayUrl = in.readString();
        outcome = in.readString();
        thumbnailUrl = in.readString();
    }

    // Keys are snake_case. Optional keys are guarded by hasKey or isNull, and the rest are read
    // directly. Any exception silently stops the rest of the reads, so every field after the
    // failing key keeps its default of null or 0.
    protected Player(ReadableMap aSource) {
        try {
            if (aSource.hasKey("uuid")) {
                uuid = aSource.getString("uuid");
            }

            if (aSource.hasKey("match_local_id")) {
                // Bridge numbers arrive as doubles, so the local id is read as a double and
                // truncated to long.
                matchLocalId = (long) aSource.getDouble("match_local_id");
            }

            if (aSource.hasKey("match_remote_id")) {
                matchRemoteId = aSource.getString("match_remote_id");
            }

            id = aSource.getString("id");
            // Accepts user_id as either a number or a string: 42 becomes "42", and if getInt
            // throws, the string value is used instead.
            try {
                userId = Integer.toString(aSource.getInt("user_id"));
            } catch (Exception e) {
                userId = aSource.getString("user_id");
            }
            name = aSource.getString("name");
            avatarUrl = aSource.getString("avatar_url");
            flagUrl = aSource.getString("flag_url");

            // A null score leaves the default 0.0 rather than being read.
            if (!aSource.isNull("score")) {
                score = aSource.getDouble("score");
            }

            if (!aSource.isNull("best_score")) {
                bestScore = aSource.getDouble("best_score");
            }

            position = aSource.getInt("position");
            cashPrize = aSource.getDouble("cash_prize");
            zPrize = aSource.getInt("z_prize");
            ticketzPrize = aSource.getInt("ticketz_prize");
            shoutout = aSource.getString("shoutout");
            state = aSource.getString("state");
            entryId = aSource.getString("entry_id");

            if (!aSource.isNull("replay_url")) {
                replayUrl = aSource.getString("replay_url");
            }

            if (!aSource.isNull("outcome")) {
                outcome = aSource.getString("outcome");
            }

            if (!aSource.isNull("thumbnail_url")) {
                thumbnailUrl = aSource.getString("thumbnail_url");
            }

        } catch (Exception e) {
            // do nothing
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeLong(matchLocalId);
        dest.writeString(matchRemoteId);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        dest.writeDouble(score);
        dest.writeDouble(bestScore);
        dest.writeInt(position);
        dest.writeDouble(cashPrize);
        dest.writeInt(zPrize);
        dest.writeInt(ticketzPrize);
        dest.writeString(shoutout);
        dest.writeString(state);
        dest.writeString(entryId);
        dest.writeString(replayUrl);
        dest.writeString(outcome);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    // Returns null for a null map; otherwise the constructor swallows its own exceptions, so a bad
    // map yields a partly filled player instead of an error.
    @Nullable
    public static Player createFromReadableMap(@Nullable ReadableMap aMap) {
        if (aMap == null) {
            return null;
        }
        return new Player(aMap);
    }

    @Nullable
    public static ArrayList<Player> createFromReadableArray(@Nullable ReadableArray anArray) {
        ArrayList<Player> result = null;

        if (anArray != null) {
            result = new ArrayList<>();
            for (int index = 0; index < anArray.size(); index++) {
                result.add(new Player(anArray.getMap(index)));
            }
        }

        return result;
    }

    // Two players are equal when their positions match, whatever their ids or matches, which keeps
    // equals consistent with compareTo and hashCode.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || (!(obj instanceof Player))) {
            return false;
        }

        Player other = (Player) obj;
        return position == other.position;
    }

    @Override
    public int hashCode() {
        return position;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Example: name "Ann", id "p1" and position 2 give "Ann [p1] #2".
        result.append(name).append(" [").append(id).append("] #").append(position);
        return result.toString();
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setAvatarUrl(String value) {
        avatarUrl = value;
    }

    public void setFlagUrl(String value) {
        flagUrl = value;
    }

    public void setScore(double aScore) {
        score = aScore;
    }

    public void setPosition(int aValue) {
        position = aValue;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
