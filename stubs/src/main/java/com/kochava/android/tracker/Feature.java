/* Stand-in for the Kochava tracker (install attribution; not served on Maven Central): there is no Kochava
 * server here, so the events and identity links it is given go nowhere. */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Feature {

    public Feature(Context context, HashMap<String, Object> data) {
        // The app's partner data would go with each event to Kochava; there is no Kochava server here.
    }

    public void event(String eventName, String eventData) {
    }

    public void linkIdentity(Map<String, String> identities) {
    }
}
