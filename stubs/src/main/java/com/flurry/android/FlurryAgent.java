/*
 * Stand-in for the Flurry analytics agent (com.flurry.android, not served on Maven Central): it
 * records the events it is sent; sessions and errors go nowhere, as there is no Flurry server here.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** Events as {name, parameters}, in order. */
    public static final List<Object[]> events = new ArrayList<Object[]>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String key) {
    }

    public static void onEndSession(Context context) {
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        events.add(new Object[] { eventName, parameters == null ? null : new HashMap<String, String>(parameters) });
    }

    public static void onError(String errorId, String message, String errorClass) {
    }

    public static void setContinueSessionMillis(long millis) {
    }
}
