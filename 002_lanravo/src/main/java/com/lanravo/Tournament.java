/*
 * Models a tournament as received from the server, with its players, prizes and rules, and moves
 * it between Android components as a Parcelable. The JSON constructor sets every field, building
 * TournamentPlayer and Prize objects for the nested arrays, while writeToParcel and the private
 * Parcel constructor copy the same fields in one fixed order. The remaining methods derive display
 * text and state from those fields: entry fee, prize and start countdown text, game type, fullness
 * and whether every player has settled, plus a flat string map of key values.
 */
package com.lanravo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.android.client.Analytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tournament implements Parcelable
{
	public int id;
	public String name;
	public String description;
	private String gameId;
	public int templateId;
	private int type;
	public boolean synchronous;
	public boolean reEntry;
	private int state;
	public int maxPlayers;
	public double entryFee;
	public double prize;
    public int prizePoints;
    private int rewardPoints;
    public int entryPoints;
    private int timeout;
    public int secondsToExpire;
    private Date expireDate;
    private Date dateCreated;
    private int numOfPrizes;
    /**
     * A LinkedHashMap, so rules keep the iteration order of the map they were copied from, and
     * that order survives the parcel round trip.
     */
    private LinkedHashMap<String,String> rules = new LinkedHashMap<String,String>();
	public List<TournamentPlayer> players;
	public List<Prize> prizes;

	// comparators by prize points and by prize; the instances are not kept
	static
	{
		new Comparator<Tournament>() 
		{
			public int compare(Tournament t1, Tournament t2) 
			{
				return (t1.prizePoints - t2.prizePoints);
			}
		};
		
		new Comparator<Tournament>() 
		{
			public int compare(Tournament t1, Tournament t2) 
			{
				if (t1.prize - t2.prize > 0)
					return -1;
				else
					return 1;
			}

		};
	}

	
	public Tournament() 
	{
		super();
	}
	
	public Tournament(JSONObject json)
	{
		id = Analytics.getInt(json, "id", 0);
		name = Analytics.getString(json, "name", "");
		description = Analytics.getString(json, "description", "");
		gameId = Analytics.getString(json, "gameId", "");
		templateId = Analytics.getInt(json, "templateId", 0);
		type = Analytics.getInt(json, "type", 0);
		state = Analytics.getInt(json, "state", 0);
		maxPlayers = Analytics.getInt(json, "maxNumOfPlayers", 0);
		entryFee = Analytics.getDouble(json, "entryFee", 0.0);
		prize = Analytics.getDouble(json, "prize", 0.00);
		// Unlike the other numeric fields, prizePoints is given 3750 as its fallback instead of 0.
		prizePoints = Analytics.getInt(json, "prizePoints", 3750);
		rewardPoints = Analytics.getInt(json, "rewardPoints", 0);
		entryPoints = Analytics.getInt(json, "entryPoints", 0);
		timeout = Analytics.getInt(json, "timeout", 0);
		secondsToExpire = Analytics.getInt(json, "secondsToExpire", 0);
		// Both dates may be null here; writeToParcel writes a null as 0, but getStartTimeText calls
		// getTime on expireDate.
		expireDate = Analytics.getDate(json, "expire", null);
		dateCreated = Analytics.getDate(json, "dateCreated", null);
		numOfPrizes = Analytics.getInt(json, "numOfPrizes", 0);
		players = new ArrayList<TournamentPlayer>();
		// isNull is true for a missing key as well as an explicit JSON null, so either leaves
		// players empty.
		if (!json.isNull("players"))
		{
			JSONArray jsonplayers = null;
			try 
			{
				// A JSONException on any entry ends the loop and is logged; players added before
				// it are kept.
				jsonplayers = json.getJSONArray("players");
				if (jsonplayers != null)
				{
    				for (int j=0;j<jsonplayers.length();j++){
    				    players.add(new TournamentPlayer(jsonplayers.getJSONObject(j)));
    				}
				}
			}
			catch (JSONException e)
			{
			    Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), e);		 
			    e.printStackTrace();
			}
			
		}
		prizes = new ArrayList<Prize>();
		// Entries for which getJSONObjectAt returns null are skipped and the loop continues with
		// the next one.
		JSONArray jsonprizes = Analytics.getJSONArray(json, "prizes");
		if (jsonprizes != null)
		{
			for (int j=0;j<jsonprizes.length();j++){
				JSONObject jprize = Analytics.getJSONObjectAt(jsonprizes, j);
				if (jprize != null)
					prizes.add(new Prize(jprize));
			}
		}
		rules.clear();
		// getStringMap is given the rules key and the two names metricName and sortOrder; its
		// entries are copied into rules, not the returned map itself.
		rules.putAll(Analytics.getStringMap(json, "rules", "metricName", "sortOrder"));
		synchronous = Analytics.getBoolean(json, "synchronous", false);
		reEntry = Analytics.getBoolean(json, "reEntry", false);
	}
	
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * The write order here must match the Parcel constructor exactly, since a Parcel is read back
	 * by position with no field names.
	 */
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(id);
		out.writeString(name);
		out.writeString(description);
		out.writeString(gameId);
		out.writeInt(templateId);
		out.writeInt(type);
		// The two flags travel as one two-element boolean array; the reader allocates exactly two
		// slots, and readBooleanArray requires the lengths to match.
		out.writeBooleanArray(new boolean[]{synchronous, reEntry});
		out.writeInt(state);
		out.writeInt(maxPlayers);
		out.writeDouble(entryFee);
		out.writeDouble(prize);
		out.writeInt(prizePoints);
		out.writeInt(rewardPoints);
		out.writeInt(entryPoints);
		out.writeInt(timeout);
		out.writeInt(secondsToExpire);
        out.writeLong(expireDate != null ? expireDate.getTime() : 0L);
        out.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
		out.writeInt(numOfPrizes);
		// writeList writes each element with writeValue, so TournamentPlayer and Prize objects
		// must be types writeValue can handle.
		out.writeList(players);
		out.writeList(prizes);
		
		// rules goes inside a Bundle as a Serializable, so the map and its String entries are
		// written by Java serialization.
		Bundle rulesBundle = new Bundle();
		rulesBundle.putSerializable("rules", rules);
		out.writeBundle(rulesBundle);
		
	}

	public static final Parcelable.Creator<Tournament> CREATOR =
	       new Parcelable.Creator<Tournament>() 
	{
	   public Tournament createFromParcel(Parcel in) 
	   {
	     return new Tournament(in);
	   }
	
	   public Tournament[] newArray(int size) 
	   {
	     return new Tournament[size];
	   }
	};
	
	private Tournament(Parcel in) 
	{
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		gameId = in.readString();
		templateId = in.readInt();
		type = in.readInt();
		boolean[] arr = new boolean[2];
   		in.readBooleanArray(arr);
   		synchronous = arr[0];
   		reEntry = arr[1];
		state = in.readInt();
		maxPlayers = in.readInt();
		entryFee = in.readDouble();
		prize = in.readDouble();
		prizePoints = in.readInt();
		rewardPoints = in.readInt();
		entryPoints = in.readInt();
		timeout = in.readInt();
		secondsToExpire = in.readInt();
        expireDate = new Date(in.readLong());
        dateCreated = new Date(in.readLong());
		numOfPrizes = in.readInt();
		players = new ArrayList<TournamentPlayer>();
		// The class loader lets readList find TournamentPlayer and Prize when it recreates the
		// list elements.
		in.readList(players, Tournament.class.getClassLoader());
		prizes = new ArrayList<Prize>();
		in.readList(prizes, Tournament.class.getClassLoader());
		
		Bundle rulesBundle = in.readBundle();
		rules.clear();
		// The unchecked cast relies on writeToParcel having stored the rules map under "rules".
		rules.putAll((Map<String,String>)rulesBundle.getSerializable("rules"));

	}

	
	/**
	 * Whether the tournament is full and every player has reported or aborted.
	 */
	public final boolean allPlayersSettled()
	{
		// The loop stops at the first player whose status is neither REPORTED (4) nor ABORTED (2);
		// e.g. with maxPlayers 3 and statuses 4, 2, 4 the result is true, but a status of 3
		// (FINISHED) anywhere makes it false.
		boolean allPlayersSettled = true;
		for (TournamentPlayer p : this.players)
        {
            if ((p.status != TournamentPlayer.ALIASYNC_PLAYER_STATUS_REPORTED) 
            		&& (p.status != TournamentPlayer.ALIASYNC_PLAYER_STATUS_ABORTED))
            {
            	allPlayersSettled = false;
            	break;
            }
        }       			
		// Both conditions are needed: three reported players in a four-seat tournament still give
		// false.
		if (this.isFull() && allPlayersSettled)
			return true;
		
		return false;
	}
	
	public final String getStartTimeText(Context context, LanravoContext resResolver)
	{

		String dateText = "";
		Date now = new Date();
		// diff is the time left until expireDate in milliseconds, measured against the device
		// clock.
		long diff = expireDate.getTime() - now.getTime();
		// one day in milliseconds
		if (diff > 86400000L)
		{
			// e.g. diff 90,000,000 ms (25 h) gives days 1 and the singular string; exactly
			// 86,400,000 ms is not over a day and falls to the hour branch as 24 h 0 min.
			int days = (int)(diff / 86400000L);
			dateText = CurrencyFormatter.formatResource(context, resResolver.getStringId(days == 1 ? "lanravo_starts_in_day" : "lanravo_starts_in_days") , days);
		}
		// one hour in milliseconds
		else if (diff > 3600000L)
		{
			int hour = (int)(diff / 3600000L);
			// min is the minutes left over past the whole hours; e.g. 5,400,000 ms gives hour 1
			// and 90 - 60 = 30 minutes.
			int min = (int)((diff / 60000L) - hour * 60);
			dateText = CurrencyFormatter.formatResource(context, resResolver.getStringId("lanravo_starts_in_hr"), hour, min);
		}
		// one minute in milliseconds
		else if (diff > 60000L)
		{
			int min = (int)((diff / 60000L));
			dateText = CurrencyFormatter.formatResource(context, resResolver.getStringId("lanravo_starts_in_min"), min);
		}
		else if (diff > 0)
		{
			// e.g. 45,500 ms gives 45 seconds, since integer division truncates.
			int sec = (int)((diff / 1000L));
			dateText = CurrencyFormatter.formatResource(context, resResolver.getStringId("lanravo_starts_in_sec"), sec);
		}
		else 
		{
			// A past or current expiry gives the literal "now", which is not a string resource.
			dateText = "now";
		}
		
		
		return dateText;
	}
	
	public final String getEntryFeeText(Context context, LanravoContext resResolver)
	{
		String entryFeeText = null;
		
		// Cash is checked first, so a tournament with both a cash fee and entry points shows only
		// the cash amount; e.g. entryFee 0 with entryPoints 500 gives the currency sign ¤ followed
		// by 500, and both at 0 give the free-entry string.
		if (entryFee > 0)
		{
			entryFeeText = CurrencyFormatter.formatCurrency(entryFee);
		}
		else if (entryPoints > 0)
		{
			entryFeeText = "\u00a4" + entryPoints;
		}
		else
		{
			entryFeeText = context.getResources().getString(resResolver.getStringId("lanravo_entry_fee_free"));
		}
		
		return entryFeeText;
	}
	
	public final boolean hasCashEntryFee()
	{
		// Uses the same test as the first branch of getEntryFeeText, so a points-only entry counts
		// as having no cash fee.
		if(entryFee > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	public final boolean isFull()
	{
		boolean isFull = false;
		
		// Full means the player count equals maxPlayers exactly.
		if (players.size() == maxPlayers)
			isFull = true;
		
		return isFull;
		
	}
	
	public final String getPrizeText()
	{
		return CurrencyFormatter.formatCurrency(prize);
	}

	public final String getGameTypeText(LanravoContext resResolver) 
	{
		String gameTypeStringKey = "lanravo_i10_tournament_details_game_type_";
		
		// Type 0 selects the high_score key; type 1 and any other value select other, giving
		// lanravo_i10_tournament_details_game_type_other.
		switch(type)
		{
			case 0:
				gameTypeStringKey += "high_score"; 
				break;
				
			case 1:
			default:
				gameTypeStringKey += "other"; break;
		}
		
		return resResolver.getString(gameTypeStringKey);
	}
	
	public final boolean isUnlimitedEntry()
	{
		boolean isUnlimitedEntry = false;
		// Type 1, which getGameTypeText shows as other, is the only type treated as unlimited
		// entry.
		if (type == 1)
			isUnlimitedEntry = true;
		
		return isUnlimitedEntry;
	}
	

	public final Map<String,String> toParamMap()
	{
		// All values are strings: numbers go through String.valueOf, e.g. entryFee 2.5 becomes
		// "2.5", and synchronous picks one of two fixed labels.
		Map<String,String> params = new HashMap<String,String>();
		params.put("TournamentId", String.valueOf(id));
		params.put("TemplateId", String.valueOf(templateId));
		params.put("Name", name);
		params.put("CashEntryFee", String.valueOf(entryFee));
		params.put("PointsEntryFee", String.valueOf(entryPoints));
		params.put("MaxPlayers", String.valueOf(maxPlayers)); 
		params.put("TournamenType", synchronous ? "Synchronous" : "Asynchrounous");
		return params;
	}
}
