/*
 * Reads a saved payment card's on-file flag and last four digits from JSON, passing false and null
 * as the fallbacks for onFile and cardLast4.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public final class SavedCardInfo
{
	public boolean onFile;
	public String cardLast4;

	public SavedCardInfo(JSONObject json)
	{
		onFile = Analytics.getBoolean(json, "onFile", false);
		cardLast4 = Analytics.getString(json, "cardLast4", null);
		// the remaining card details are read but not kept
		Analytics.getString(json, "cardExpMonth", null);
		Analytics.getString(json, "cardExpYear", null);
		Analytics.getString(json, "cardAddressZip", null);
	}
}
