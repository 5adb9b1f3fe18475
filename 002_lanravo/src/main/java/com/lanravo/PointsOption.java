/*
 * Holds one option that can be bought with points, read from the JSON keys id, text and
 * pointsPrice; whether it is available comes from the caller, not the JSON.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public final class PointsOption
{
	public int optionId;
	public String text;
	public int pointsPrice;
	public boolean available;

	public PointsOption()
	{

	}

	public PointsOption(JSONObject json, boolean isAvailable)
	{
		optionId = Analytics.getInt(json, "id", 0);
		text = Analytics.getString(json, "text", null);
		pointsPrice = Analytics.getInt(json, "pointsPrice", 0);

		available = isAvailable;
	}

}
