package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public final class UserProfile {

    private String id;
    public String username;
    public String avatarUrl;
    public boolean noted;


    public UserProfile(JSONObject profile) {
        this.id = Analytics.getString(profile, "id", "");
        this.username = Analytics.getString(profile, "username", "");
        // These fields are read but not kept.
        Analytics.getString(profile, "gameId", "");
        Analytics.getString(profile, "email", "");
        this.avatarUrl = Analytics.getString(profile, "avatarUrl", "");
        Analytics.getInt(profile, "visible", 0);
        this.noted = Analytics.getBoolean(profile, "noted", false);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof UserProfile) {
            UserProfile objProfile = (UserProfile) obj;
            return (this.id.equals(objProfile.id));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.id.hashCode();
    }
}
