/*
 * Holds install-referral campaign fields as strings and turns them into a JSON object with
 * snake_case keys.
 */
package com.lanravo;

import org.json.JSONObject;

/**
 * Campaign parameters of an install referral.
 */
public final class ReferrerParams
{
    public String packageName;
    public String utmCampaign;
    public String utmSource;
    public String utmMedium;
    public String utmTerm;
    public String utmContent;
    public String referralTimestamp;

    public ReferrerParams()
    {
    }



    /**
     * org.json's put removes the key when the value is null, so unset fields are left out of the
     * result; a JSONException is only printed and the partly filled object is still returned.
     */
    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("package_name", packageName);
            json.put("utm_campaign", utmCampaign);
            json.put("utm_source", utmSource);
            json.put("utm_medium", utmMedium);
            json.put("utm_term", utmTerm);
            json.put("utm_content", utmContent);
            json.put("referral_timestamp", referralTimestamp);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return json;
    }

}
