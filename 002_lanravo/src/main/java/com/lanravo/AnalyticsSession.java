package com.lanravo;

import android.content.Context;

import com.lanravo.android.client.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An analytics session for one app key. The session's open and close, its events, screens and
 * customer data are recorded with their time, and upload() hands what was recorded to the upload
 * log. Sessions that are open are uploaded together by uploadAll().
 */
public class AnalyticsSession {
    private static final List<AnalyticsSession> openSessions = new ArrayList<AnalyticsSession>();

    protected final Context context;
    protected final String appKey;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    /** Everything uploaded so far, in order. */
    public final List<JSONObject> uploaded = new ArrayList<JSONObject>();

    public AnalyticsSession(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public void open(List<String> customDimensions) {
        record("open", null, null, customDimensions);
        synchronized (openSessions) {
            if (!openSessions.contains(this)) {
                openSessions.add(this);
            }
        }
    }

    public void close() {
        record("close", null, null, null);
        synchronized (openSessions) {
            openSessions.remove(this);
        }
    }

    public void tagEvent(String eventName, Map<String, String> attributes, List<String> customDimensions) {
        record("event", eventName, attributes, customDimensions);
    }

    public void tagScreen(String screenName) {
        record("screen", screenName, null, null);
    }

    public void setCustomerData(String key, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            return;
        }
        synchronized (pending) {
            pending.add(entry("customer", null, data));
        }
    }

    /** Moves what was recorded since the last upload to the upload log. */
    public void upload() {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            Analytics.logDebug("LANRAVO", "Analytics upload for " + appKey + ": " + pending.size() + " records");
            uploaded.addAll(pending);
            pending.clear();
        }
    }

    /** Uploads every open session. */
    public static void uploadAll() {
        List<AnalyticsSession> sessions;
        synchronized (openSessions) {
            sessions = new ArrayList<AnalyticsSession>(openSessions);
        }
        for (AnalyticsSession session : sessions) {
            session.upload();
        }
    }

    private void record(String type, String name, Map<String, String> attributes, List<String> customDimensions) {
        JSONObject data = new JSONObject();
        try {
            if (attributes != null) {
                data.put("attributes", new JSONObject(attributes));
            }
            if (customDimensions != null) {
                data.put("customDimensions", new JSONArray(customDimensions));
            }
        } catch (JSONException e) {
            return;
        }
        synchronized (pending) {
            pending.add(entry(type, name, data));
        }
    }

    private JSONObject entry(String type, String name, JSONObject data) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", type);
            entry.put("time", System.currentTimeMillis());
            if (name != null) {
                entry.put("name", name);
            }
            entry.put("data", data);
        } catch (JSONException e) {
            // the keys and values are plain, so this does not happen
        }
        return entry;
    }
}
