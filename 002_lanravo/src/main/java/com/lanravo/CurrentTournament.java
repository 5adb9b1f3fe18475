package com.lanravo;

import com.lanravo.android.client.Analytics;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record stored under one fixed key, so saving always replaces the single current tournament row.
 */
public final class CurrentTournament extends StoredRecord {

	public int tournamentId;
	public String playerId;
	public int entryId;
	public int status;
	private String error;
	public Map<String, String> gameRules;
	private Map<String, String> tournamentRules;

	public CurrentTournament(){
	}
	
	public CurrentTournament(JSONObject json){
		fromJson(json);
	}
	
	@Override
	public final JSONObject toJson(){
	    JSONObject json = new JSONObject();
	    
	    try {
            json.put("tournamentId", tournamentId);
            json.put("playerId", playerId);
            json.put("entryId", entryId);
            json.put("status", status);
            json.put("error", error);
            json.put("gameRules", toEntries(gameRules, "name", "value"));
            json.put("tournamentRules", toEntries(tournamentRules, "metricName", "sortOrder"));
        } catch (Exception e) {
            e.printStackTrace();
        }

	    return json;
	}
	
	// Writes a rule map as the list of key/value entries that fromJson reads back.
	private static JSONArray toEntries(Map<String, String> map, String keyName, String valueName) throws JSONException {
		JSONArray entries = new JSONArray();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				entries.put(new JSONObject().put(keyName, entry.getKey()).put(valueName, entry.getValue()));
			}
		}
		return entries;
	}

	@Override
	public final void fromJson(JSONObject json){
		// Missing fields fall back to 0 or an empty string; the rule maps pair "name"/"value" and
		// "metricName"/"sortOrder" entries.
		tournamentId = Analytics.getInt(json, "tournamentId", 0);
		playerId = Analytics.getString(json, "playerId", "");
		entryId = Analytics.getInt(json, "entryId", 0);
		status = Analytics.getInt(json, "status", 0);
		error = Analytics.getString(json, "error", "");
		gameRules = Analytics.getStringMap(json, "gameRules", "name","value");
		tournamentRules = Analytics.getStringMap(json, "tournamentRules", "metricName","sortOrder");
	}
	
	@Override
	public final String getKey(){
		return "CURRENT_TOURNAMENT";
	}
}
