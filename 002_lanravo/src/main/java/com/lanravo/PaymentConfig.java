package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public final class PaymentConfig {

	public int serverInfo;
	public String appId;
	public String merchant;
	public String recipient;
	public String ipnUrl;
	
	public PaymentConfig(JSONObject json){
		serverInfo = Analytics.getInt(json, "serverInfo", 0);
		appId = Analytics.getString(json, "appId", null);
		// The memo field is read but not kept.
		Analytics.getString(json, "memo", null);	
		merchant = Analytics.getString(json, "merchant", null);
		recipient = Analytics.getString(json, "recipient", null);
		ipnUrl = Analytics.getString(json, "ipnUrl", null);
	}
}
