/* Stand-in for the Kochava tracker (install attribution; not served on Maven Central): it keeps the events
 * and identity links it is given (getEvents, getIdentityLinks), as there is no Kochava server here. */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feature {

    private final List<String[]> mEvents = new ArrayList<>();
    private final List<Map<String, String>> mIdentityLinks = new ArrayList<>();

    public Feature(Context context, HashMap<String, Object> data) {
        // The app's partner data would go with each event to Kochava; there is no Kochava server here.
    }

    public synchronized void event(String eventName, String eventData) {
        mEvents.add(new String[]{eventName, eventData});
    }

    public synchronized void linkIdentity(Map<String, String> identities) {
        mIdentityLinks.add(new HashMap<>(identities));
    }

    /** Each event as {name, data}, oldest first. */
    public synchronized List<String[]> getEvents() {
        return new ArrayList<>(mEvents);
    }

    public synchronized List<Map<String, String>> getIdentityLinks() {
        return new ArrayList<>(mIdentityLinks);
    }
}
