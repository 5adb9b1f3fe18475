/*
 * Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, not served
 * on Maven Central): a tracker that records the hits it is sent, in order, instead of sending
 * them to Google.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private boolean startSession;

    /** Each hit as a map: "type" (appview, event, exception) and its fields. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    public synchronized void sendView(String screenName) {
        Map<String, String> hit = newHit("appview");
        hit.put("screen", screenName);
        hits.add(hit);
    }

    public synchronized void send(String hitType, Map<String, String> fields) {
        Map<String, String> hit = newHit(hitType);
        if (fields != null) {
            hit.putAll(fields);
        }
        hits.add(hit);
    }

    public synchronized void sendException(String description, boolean fatal) {
        Map<String, String> hit = newHit("exception");
        hit.put("description", description);
        hit.put("fatal", Boolean.toString(fatal));
        hits.add(hit);
    }

    /** The first hit after setStartSession(true) opens the session. */
    private Map<String, String> newHit(String type) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", type);
        if (startSession) {
            hit.put("sessionControl", "start");
            startSession = false;
        }
        return hit;
    }
}
