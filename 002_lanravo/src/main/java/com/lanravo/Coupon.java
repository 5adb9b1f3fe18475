package com.lanravo;

import android.annotation.SuppressLint;

import com.lanravo.android.client.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class Coupon extends StoredRecord {

	private String id;
	private String username;
	private String invitee;
	private String token;	
	public double cashBonus;
	public String email;
	public int zBonus;
	public Date expiration;
	public int status;

	public Coupon(JSONObject json) {
		fromJson(json);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("cashBonus", this.cashBonus);
            json.put("username", this.username);
            json.put("zBonus", this.zBonus);
            // A null expiration is left out of the JSON, since format would throw on it.
            if (this.expiration != null) {
                json.put("expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(this.expiration));
            }
            json.put("status", this.status);
            json.put("token", this.token);
            json.put("invitee", this.invitee);
            json.put("email", this.email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
	}

	@Override
	public final void fromJson(JSONObject json) {
		this.id = Analytics.getString(json, "id", "");
		this.cashBonus = Analytics.getDouble(json, "cashBonus", 0);
		this.username = Analytics.getString(json, "username", "");
		this.zBonus = Analytics.getInt(json, "zBonus", 0);
		this.expiration = Analytics.getDate(json, "expiration", null);
		// Status defaults to -1 so a missing value differs from a real 0.
		this.status = Analytics.getInt(json, "status", -1);
		this.token = Analytics.getString(json, "token", "");
		this.invitee = Analytics.getString(json, "invitee", "");
		this.email = Analytics.getString(json, "email", "");
	}

	@Override
	public final String getKey() {
		return this.id;
	}
}
