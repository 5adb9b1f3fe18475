/*
 * Models a tournament leaderboard: tournament id, type, state, start and end times, prizes, top
 * players, the current player and counts. It also has a helper that turns a place number into an
 * ordinal string from resources. Gson fills the @Expose fields. The start and end strings are
 * parsed into Dates on first request through the shared UTC PARSER and then cached. The nested
 * Prize and Player types are Parcelable, so the whole leaderboard, including any dates already
 * parsed, can be written to and rebuilt from a Parcel in one fixed order.
 */
package com.lanravo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.lanravo.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Leaderboard implements Parcelable {

	/**
	 * Loaded from resources on the first getPlaceString call and reused afterwards. Index 0 holds
	 * the suffix for last digits 0 and 4 to 9 and for 11 to 13; indexes 1 to 3 hold the suffixes
	 * for last digits 1 to 3.
	 */
	static String[] sRankOrdinals = null;
	/**
	 * The pattern has no zone field; the static block below makes parsed times UTC.
	 */
	public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	static { PARSER.setTimeZone(TimeZone.getTimeZone("UTC")); }

	public static class Prize implements Parcelable {
		public int getPlace() {
			return place;
		}
		public float getAmount() {
			return amount;
		}
		@Expose private int place;
		@Expose private float amount;

		@Override public int describeContents() { return 0;	}
		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(place);
			dest.writeFloat(amount);
		}
		public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
			@Override public Prize createFromParcel(Parcel source) {
				Prize p = new Prize();
				p.place = source.readInt();
				p.amount = source.readFloat();
				return p;
			}
			@Override public Prize[] newArray(int size) { return new Prize[size]; }
		};
	}

	/**
	 * equals, hashCode and compareTo look only at place. Two players sharing a place are therefore
	 * equal and compare as 0, and sorting orders players by ascending place.
	 */
	public static class Player implements Parcelable, Comparable<Player> {

		public String getUpdatedDate() {
			return updated_at;
		}
		public String getId() {
			return id;
		}
		public String getUserId() {
			return user_id;
		}
		public String getName() {
			return name;
		}

		public String getPictureUrl() {
			return picture_url;
		}
		public String getFlagUrl() {
			return flag_url;
		}
		public int getPlace() {
			return place;
		}
		protected void setPlace(int place) {
			this.place = place;
		}
		public float getWinnings() {
			return winnings;
		}
		@Override public String toString() {
			return String.format("[%s] %s: %.2f (%d) %s", user_id, name, winnings, place, updated_at);
		}

		@Expose private String id;
		@Expose private String user_id;
		@Expose private String name;
		@Expose private String picture_url;
		@Expose private String flag_url;
		@Expose private int place;
		@Expose private float winnings;
		@Expose private String updated_at;

		@Override public int describeContents() { return 0;	}
		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(user_id);
			dest.writeString(name);
			dest.writeString(picture_url);
			dest.writeInt(place);
			dest.writeFloat(winnings);
			dest.writeString(updated_at);
		}
		public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
			@Override public Player createFromParcel(Parcel source) {
				Player p = new Player();
				p.id = source.readString();
				p.user_id = source.readString();
				p.name = source.readString();
				p.picture_url = source.readString();
				p.place = source.readInt();
				p.winnings = source.readFloat();
				p.updated_at = source.readString();
				return p;
			}
			@Override public Player[] newArray(int size) { return new Player[size]; }
		};

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || !(o instanceof Player)) return false;

			Player player = (Player) o;

			return place == player.place;

		}
		@Override
		public int hashCode() {
			return place;
		}
		@Override
		public int compareTo(@NonNull Player another) {
			// Boxes place for Integer.compareTo, e.g. place 2 against 5 gives a negative result,
			// which puts 2 first.
			return ((Integer)place).compareTo(another.getPlace());
		}
	}

	public float getTotalPrizes() {
		return total_prizes;
	}
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getState() {
		return state;
	}

	private Date startsAtDate;
	public Date getStartsAt() {
		// A parse with a ParsePosition returns null instead of throwing when the text does not
		// match, and a null result is parsed again on the next call.
		if (startsAtDate == null) {
			startsAtDate = Leaderboard.PARSER.parse(starts_at, new ParsePosition(0));
		}
		return startsAtDate;
	}

	private Date endsAtDate;
	public Date getEndsAt() {
		if (endsAtDate == null) {
			endsAtDate = Leaderboard.PARSER.parse(ends_at, new ParsePosition(0));
		}
		return endsAtDate;
	}

	public List<Prize> getPrizes() {
		return prizes;
	}
	public List<Player> getTopPlayers() {
		return top_players;
	}
	public Player getPlayer() {
		return player;
	}
	public int getNumPlayers() {
		return num_players;
	}
	public int getGamesToUnlock() {
		return games_to_unlock;
	}
	public boolean isLocked() { return locked; }
	/**
	 * An exact, case-sensitive match on type; a null type is neither cash nor Z.
	 */
	public boolean isCash() { return "CASH".equals(type); }
	public boolean isZ() { return "Z".equals(type); }

    @Override public String toString() {
		return String.format("[%s] %s: %s %s", id, type, state, locked?"LOCKED ("+games_to_unlock+")":"");
	}

    /** Unique identifier for this tournament. */
	@Expose private String id;
	/** Tournament type, e.g. CASH or Z. */
	@Expose private String type;
	/** Tournament start date. */
	@Expose private String starts_at;
	/** Tournament end date. */
	@Expose private String ends_at;
	/** Tournament state. */
	@Expose private String state;
	/** List of number of players/prizes assigned to tournament. */
	@Expose private List<Prize> prizes = new ArrayList<Prize>();
	@Expose private List<Player> top_players = new ArrayList<Player>();
	@Expose private Player player;	// Current player info
	@Expose private float total_prizes;
	@Expose private int num_players;
	@Expose private int games_to_unlock;
	@Expose private boolean locked;

	@Override public int describeContents() { return 0; }
	/**
	 * The order here is id, type, state, date strings, lists, player, counts, locked, cached
	 * dates, then total_prizes, and the CREATOR reads in the same sequence. Cached dates go as
	 * epoch milliseconds, with -1 standing for not yet parsed.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(state);
		dest.writeString(starts_at);
		dest.writeString(ends_at);
		dest.writeTypedList(prizes);
		dest.writeTypedList(top_players);
		dest.writeParcelable(player, flags);
		dest.writeInt(num_players);
		dest.writeInt(games_to_unlock);
		dest.writeByte((byte)(locked?1:0));
		dest.writeLong(startsAtDate != null ? startsAtDate.getTime() : -1);
		dest.writeLong(endsAtDate != null ? endsAtDate.getTime() : -1);
		dest.writeFloat(total_prizes);
	}
	public static final Parcelable.Creator<Leaderboard> CREATOR = new Parcelable.Creator<Leaderboard>() {
		@Override public Leaderboard createFromParcel(Parcel in) {
			Leaderboard l = new Leaderboard();
			l.id = in.readString();
			l.type = in.readString();
			l.state = in.readString();
			l.starts_at = in.readString();
			l.ends_at = in.readString();
			// readTypedList appends into the lists the field initializers already created, so they
			// start empty.
			in.readTypedList(l.prizes, Prize.CREATOR);
			in.readTypedList(l.top_players, Player.CREATOR);
			// The class loader lets readParcelable find Player.CREATOR; a null player written by
			// writeParcelable reads back as null.
			l.player = in.readParcelable(Player.class.getClassLoader());
			l.num_players = in.readInt();
			l.games_to_unlock = in.readInt();
			l.locked = in.readByte()!=0;
			long tmpStartsAtDate = in.readLong();
			// -1 restores a null cache, so getStartsAt parses starts_at again.
			l.startsAtDate = tmpStartsAtDate == -1 ? null : new Date(tmpStartsAtDate);
			long tmpEndsAtDate = in.readLong();
			l.endsAtDate = tmpEndsAtDate == -1 ? null : new Date(tmpEndsAtDate);
			l.total_prizes = in.readFloat();
			return l;
		}
		@Override public Leaderboard[] newArray(int size) {
			return new Leaderboard[size];
		}
	};

	//===========================================================================================================
	//~: Public Interface

	public static String getPlaceString(Context aContext, int aPlace)
	{
		if (sRankOrdinals == null) {
			sRankOrdinals = aContext.getResources().getStringArray(R.array.skz_leader_rank_ordinals);
		}

		final String num = Integer.toString(aPlace);

		// From 100 upward the bare number is returned, e.g. 112 gives "112" with no suffix.
		if (aPlace >= 100)
			return num;

		// Check for digits [11, 12, 13]
		if (aPlace >= 11 && aPlace <= 13) {
			// 11, 12 and 13 take the index-0 suffix even though their last digits are 1 to 3.
			return num.concat(sRankOrdinals[0]);
		}

		// For example, 22 gives last digit 2 and index 2, while 25 gives 5 and so index 0. A
		// negative place leaves a negative remainder below 4, and using it as an index throws
		// ArrayIndexOutOfBoundsException.
		int lastDigit = aPlace % 10;
		if (lastDigit < 4)
			return num.concat(sRankOrdinals[lastDigit]);
		else
			return num.concat(sRankOrdinals[0]);
	}
}
