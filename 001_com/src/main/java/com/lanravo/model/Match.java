/*
 * Models a tournament match that extends the soong Model base with id marked unique. A match can
 * be built three ways: by Gson from the @Expose fields, from a Parcel, or from a React Native
 * ReadableMap with snake_case keys. Start and finish strings are parsed into UTC Dates on first
 * request and cached. The Parcel form writes presence and tri-state bytes so that null lists and
 * null Booleans survive the round trip, and the Parcel constructor must read back in
 * writeToParcel's exact order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Tournament match information. */
@Unique(columns = {"id"})
public class Match extends Model implements Parcelable {

	// The 'Z' is matched as literal text, not as a zone, so the static block's UTC setting is what
	// makes parsed times UTC.
	public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	static { PARSER.setTimeZone(TimeZone.getTimeZone("UTC")); }

    public Match(){}

	//===========================================================================================================
	//~: Public Interface

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public long getTournamentId() {
		return tournamentId;
	}

	private Date startedAtDate = null;
	public Date getStartedAt() {
		// Parsed once and cached. A null string gives null, and so does text that does not match
		// the pattern, in which case the next call tries again.
		if (startedAtDate == null && startedAt != null) {
			startedAtDate = Match.PARSER.parse(startedAt, new ParsePosition(0));
		}
		return startedAtDate;
	}

	private Date finishedAtDate = null;
	public Date getFinishedAt() {
		if (finishedAtDate == null && finishedAt != null) {
			finishedAtDate = Match.PARSER.parse(finishedAt, new ParsePosition(0));
		}
		return finishedAtDate;
	}

	// Keeps the low 32 bits of each long seed, e.g. 0x100000005 becomes 5 and 0xFFFFFFFF becomes
	// -1. randomNumberSeeds must be set, since its length is read.
	public int[] getRandomNumberSeeds() {
		int[] result = new int[randomNumberSeeds.length];
		long mask = 0xFFFFFFFFL;
		for (int i = 0; i < result.length; i++) {
			result[i] = (int)(randomNumberSeeds[i] & mask);
		}
		return result;
	}

	public List<Tournament.Rule> getRules() {
		// A null rules list yields a fresh empty list, so callers can loop without a null check,
		// but additions to that list are not kept.
		return rules != null ? rules : new ArrayList<Tournament.Rule>();
	}
	public String getCategory() {
		return category;
	}
	public boolean isPending() {
		return "PENDING".equals(getCategory());
	}
	public boolean isCompleted() {
		return "COMPLETED".equals(getCategory());
	}
	public String getType() {
		return type;
	}
	public boolean canChallengeRematch() {
		return canChallengeRematch;
	}
	public boolean isRematch() {
		return isRematch;
	}
	public String getReplayUrl() {
		return replayUrl;
	}
	public List<Player> getPlayers() {
		return players;
	}

	@Expose private long randomNumberSeed;
	public long getRandomNumberSeed() {
		return randomNumberSeed;
	}

	@Expose private Boolean recordReplay;
	public Boolean getRecordReplay() {
		return this.recordReplay;
	}

	public Player getPlayerByUser(User aUser) {
		if (aUser != null) {
			// Needs players to be non-null when aUser is given. Returns the first player whose
			// user id equals the user's id, or null when none matches or aUser is null.
			for (Player p : getPlayers()) {
				if (p.getUserId().equals(aUser.getId())) {
					return p;
				}
			}
		}
		return null;
	}
	public void setPlayers(List<Player> players) {
		this.players = players;
	}
	public void addPlayer(Player aPlayer) {
		// Creates the list on first add, so a match without players can still take one.
		if (players == null) players = new ArrayList<Player>();
		players.add(aPlayer);
	}

	@Override public String toString() {
		return String.format("%s [%s:%s] %s", category, id, tournamentId, name);
	}

	/** Unique identifier for this match */
    @Expose @Unique private String id;
    /** Name of the match */
    @Expose private String name;
    /** Tournament identifier. */
	@Expose private long tournamentId;
    /** Start date of the match */
	@Expose private String startedAt;
    /** End date of the match */
	@Expose private String finishedAt;
	/** Category of the match (PENDING, COMPLETED) */
	@Expose private String category;
	/** Type of the match */
	@Expose private String type;
	/** Allow the player to challenge a rematch */
	@Expose private boolean canChallengeRematch;
	/** Is a rematch instance */
	@Expose private boolean isRematch;
	/** URL to retrieve the match replay */
	@Expose private String replayUrl;

	// Not marked @Expose. Null and false both read as unseen in hasBeenSeen, and setSeen can only
	// turn it on.
	private Boolean seen;
	public boolean hasBeenSeen() { return this.seen != null && this.seen; }
	public void setSeen() { this.seen = true; }

	/** List of players and scores. */
	@Expose private List<Player> players;
	/** List of rules for this match. */
	@Expose private List<Tournament.Rule> rules;


	@Expose private String randomNumberStrategy;
	public boolean isStrategyMersenne() { return "MERSENNE".equals(this.randomNumberStrategy); }
	@Expose long[] randomNumberSeeds;


	public boolean isLiveEvent() {
		return "UNLIMITED_ENTRY".equals(getType());
	}

	//===========================================================================================================
	//~: Parcelable

	@Override public int describeContents() { return 0; }

	// The write order must match Match(Parcel).
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeLong(tournamentId);
		dest.writeString(startedAt);
		dest.writeString(finishedAt);
		dest.writeString(category);
		dest.writeString(type);
		dest.writeByte((byte)(canChallengeRematch?1:0));
		dest.writeByte((byte)(isRematch?1:0));
		dest.writeString(replayUrl);
		// A tri-state byte stores the Boolean: 2 for null, 1 for true, 0 for false. The Parcel
		// constructor maps 2 back to null and any other nonzero value to true.
		if (seen == null) dest.writeByte((byte) 2);
		else dest.writeByte((byte)(seen?1:0));
		// A presence byte before each list keeps null apart from empty: 0 means null and nothing
		// follows, while 1 means a list follows.
		if (players == null) {
			dest.writeByte((byte)0);
		}
		else {
			dest.writeByte((byte)1);
			dest.writeList(players);
		}
		if (rules == null) {
			dest.writeByte((byte)0);
		}
		else {
			dest.writeByte((byte)1);
			dest.writeList(rules);
		}
		dest.writeLong(randomNumberSeed);
		// writeLongArray writes a length of -1 for a null array, which createLongArray reads back
		// as null.
		dest.writeLongArray(randomNumberSeeds);
		dest.writeString(randomNumberStrategy);
		if (recordReplay == null) dest.writeByte((byte) 2);
		else dest.writeByte((byte)(recordReplay?1:0));
	}

	protected Match(Parcel in) {
		id = in.readString();
		name = in.readString();
		tournamentId = in.readLong();
		startedAt = in.readString();
		finishedAt = in.readString();
		category = in.readString();
		type = in.readString();
		canChallengeRematch = in.readByte()!=0;
		isRematch = in.readByte()!=0;
		replayUrl = in.readString();
		byte testSeen = in.readByte();
		seen = testSeen == 2 ? null : testSeen != 0;
		if (in.readByte()==1) {
			players = new ArrayList<Player>();
			// Player's class loader lets readList find the element classes written by writeList.
			in.readList(players, Player.class.getClassLoader());
		}
		else {
			players = null;
		}
		if (in.readByte()==1) {
			rules = new ArrayList<Tournament.Rule>();
			in.readList(rules, Tournament.Rule.class.getClassLoader());
		}
		else {
			rules = null;
		}
		randomNumberSeed = in.readLong();
		randomNumberSeeds = in.createLongArray();
		randomNumberStrategy = in.readString();
		byte testReplay = in.readByte();
		recordReplay = testReplay == 2 ? null : testReplay != 0;
	}

	// Only the seed keys and record_replay are checked with hasKey and isNull; every other key is
	// read directly. seen is not set, so it stays null.
	protected Match(ReadableMap in)
	{
		this.id = in.getString( "id" );
		this.name = in.getString( "name" );
		// The bridge carries JavaScript numbers as doubles, so the id is read with getDouble and
		// cast to long.
		this.tournamentId = (long)in.getDouble( "tournament_id" );
		this.startedAt = in.getString( "started_at" );
		this.finishedAt = in.getString( "finished_at" );
		this.category = in.getString( "category" );
		this.type = in.getString( "type" );

		this.canChallengeRematch = in.getBoolean( "can_challenge_rematch" );
		this.isRematch = in.getBoolean( "is_rematch" );

		// Not always present in JSON
		if ( in.hasKey( "random_number_seed" ) && !in.isNull( "random_number_seed" ) )
		{
			// Read as a double, so values above 2^53 lose precision.
			this.randomNumberSeed = (long)in.getDouble( "random_number_seed" );
		}

		// Not always present in JSON
		if ( in.hasKey( "random_number_seeds" ) && !in.isNull( "random_number_seeds" ) )
		{
			final ReadableArray array = in.getArray( "random_number_seeds" );
			final long[] array2 = new long[array.size()];
			for ( int index = 0; index < array.size(); ++index )
			{
				// Each seed also comes through a double, with the same precision limit as the
				// single seed.
				array2[index] = (long)array.getDouble(index);
			}
			this.randomNumberSeeds = array2;
		}

		this.randomNumberStrategy = in.getString( "random_number_strategy" );
		this.players = Player.createFromReadableArray( in.getArray( "players" ) );
		this.rules = Tournament.Rule.createFromReadableArray( in.getArray( "rules" ) );

		// Not always present in JSON
		if ( in.hasKey( "record_replay" ) && !in.isNull( "record_replay" ) )
		{
			// An absent or null record_replay leaves the Boolean null, which the Parcel form
			// writes as byte 2.
			this.recordReplay = in.getBoolean( "record_replay" );
		}
	}

	public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
		@Override public Match createFromParcel(Parcel in) {
			return new Match(in);
		}

		@Override public Match[] newArray(int size) {
			return new Match[size];
		}
	};

    @Nullable
	public static Match createFromReadableMap(@Nullable final ReadableMap map)
	{
		// A null map yields null instead of a Match.
		if ( map == null )
		{
			return null;
		}
		else
		{
			return new Match( map );
		}
	}
}
