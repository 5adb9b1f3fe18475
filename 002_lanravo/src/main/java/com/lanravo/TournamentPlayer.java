/*
 * Represents one player's entry in a tournament, built from server JSON or restored from a Parcel.
 * Status is an int code from 0 to 5 that getStatusText turns into an English label, and
 * Tournament.allPlayersSettled compares it against the REPORTED and ABORTED codes. writeToParcel
 * and the private Parcel constructor copy the fields in the same fixed order.
 */
package com.lanravo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class TournamentPlayer implements Parcelable
{
    public String username;
    public String entryId;
    public int status;
    public int position;
    public double prize;
    public int prizePoints;
    private Date startedDate;
    /**
     * Starts true and the JSON and no-arg constructors leave it true; only the Parcel constructor
     * can set it to false, when the parcel holds a value other than 1.
     */
    private boolean active = true;
    static final int ALIASYNC_PLAYER_STATUS_JOINED = 0;
    static final int ALIASYNC_PLAYER_STATUS_STARTED = 1;
    static final int ALIASYNC_PLAYER_STATUS_ABORTED = 2;
    static final int ALIASYNC_PLAYER_STATUS_FINISHED = 3;
    static final int ALIASYNC_PLAYER_STATUS_REPORTED = 4;
    static final int ALIASYNC_PLAYER_STATUS_EXPIRED = 5;

    /**
     * entryIds must be numeric strings: Integer.parseInt throws NumberFormatException for anything
     * else, including the empty string the JSON constructor stores when entryId is absent.
     */
    public static final Comparator<TournamentPlayer> entryIdComparator = new Comparator<TournamentPlayer>()
    {
        public int compare(TournamentPlayer p1, TournamentPlayer p2)
        {
            // Compares numerically, e.g. entryIds "7" and "12" give 7 < 12 and so -1, where a
            // string comparison would put "12" first.
            return (Integer.parseInt(p1.entryId) < Integer.parseInt(p2.entryId) ? -1 : 1);
        }
    };

    public TournamentPlayer()
    {
        super();
    }

    /**
     * A missing "started" key leaves startedDate null.
     */
    public TournamentPlayer(JSONObject json)
    {
        username = Analytics.getString(json, "username", "");
        entryId = Analytics.getString(json, "entryId", "");
        // 0 is passed as the fallback, which is the JOINED code.
        status = Analytics.getInt(json, "status", 0);
        position = Analytics.getInt(json, "position", 0);
        prize = Analytics.getDouble(json, "prize", 0.00);
        prizePoints = Analytics.getInt(json, "prizePoints", 0);
        startedDate = Analytics.getDate(json, "started", null);
        active = true;
    }

    public final String getStatusText()
    {
        switch (status)
        {
            case ALIASYNC_PLAYER_STATUS_JOINED:
                return "Joined";
            case ALIASYNC_PLAYER_STATUS_STARTED:
                return "Started";
            case ALIASYNC_PLAYER_STATUS_ABORTED:
                return "Aborted";
            case ALIASYNC_PLAYER_STATUS_FINISHED:
                return "Finished";
            case ALIASYNC_PLAYER_STATUS_REPORTED:
                return "Reported";
            case ALIASYNC_PLAYER_STATUS_EXPIRED:
                return "Expired";
            // Any code outside 0 to 5 gives an empty label rather than an error.
            default:
                return "";
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(username);
        out.writeString(entryId);
        out.writeInt(status);
        out.writeInt(position);
        out.writeDouble(prize);
        out.writeInt(prizePoints);
        // Long.MIN_VALUE marks an absent startedDate, so a null date comes back as null instead of
        // a real Date.
        out.writeLong(startedDate != null ? startedDate.getTime() : Long.MIN_VALUE);
        // The boolean travels as an int, 1 for true and 0 for false.
        out.writeInt(active ? 1 : 0);
    }

    public static final Parcelable.Creator<TournamentPlayer> CREATOR = new Parcelable.Creator<TournamentPlayer>()
    {
        public TournamentPlayer createFromParcel(Parcel in)
        {
            return new TournamentPlayer(in);
        }

        public TournamentPlayer[] newArray(int size)
        {
            return new TournamentPlayer[size];
        }
    };

    /**
     * Must read the fields in exactly the order writeToParcel wrote them.
     */
    private TournamentPlayer(Parcel in)
    {
        username = in.readString();
        entryId = in.readString();
        status = in.readInt();
        position = in.readInt();
        prize = in.readDouble();
        prizePoints = in.readInt();
        long started = in.readLong();
        startedDate = (started != Long.MIN_VALUE) ? new Date(started) : null;
        // Any value other than 1 reads back as false.
        active = (in.readInt() == 1) ? true : false;
    }
}
