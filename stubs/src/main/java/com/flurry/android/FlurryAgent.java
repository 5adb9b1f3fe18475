/*
 * Stand-in for the Flurry analytics agent (com.flurry.android, not served on Maven Central): it
 * keeps the session state and records the events and errors it is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** Open sessions per context. */
    public static final List<Context> sessions = new ArrayList<Context>();
    /** Events as {name, parameters}, in order. */
    public static final List<Object[]> events = new ArrayList<Object[]>();
    /** Errors as {errorId, message, errorClass}, in order. */
    public static final List<String[]> errors = new ArrayList<String[]>();
    public static String apiKey;
    public static long continueSessionMillis = 10000L;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
        sessions.add(context);
    }

    public static synchronized void onEndSession(Context context) {
        sessions.remove(context);
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        events.add(new Object[] { eventName, parameters == null ? null : new HashMap<String, String>(parameters) });
    }

    public static synchronized void onError(String errorId, String message, String errorClass) {
        errors.add(new String[] { errorId, message, errorClass });
    }

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }
}
