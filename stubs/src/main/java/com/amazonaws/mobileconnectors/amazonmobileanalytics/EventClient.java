/* Stand-in for AWS Mobile Analytics (aws-android-sdk-mobile-analytics 2.2.22 is not served): makes and records
 * events, each with the global attributes added so far. getRecordedEvents shows what was recorded. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventClient {

    private final Map<String, String> mGlobalAttributes = new LinkedHashMap<>();
    private final List<AnalyticsEvent> mRecordedEvents = new ArrayList<>();

    public synchronized void addGlobalAttribute(String name, String value) {
        mGlobalAttributes.put(name, value);
    }

    public synchronized AnalyticsEvent createEvent(String eventType) {
        AnalyticsEvent event = new AnalyticsEvent(eventType);
        for (Map.Entry<String, String> attribute : mGlobalAttributes.entrySet()) {
            event.addAttribute(attribute.getKey(), attribute.getValue());
        }
        return event;
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        mRecordedEvents.add(event);
    }

    /** There is no AWS endpoint here to send the recorded events to; they stay recorded. */
    public void submitEvents() {
    }

    public synchronized List<AnalyticsEvent> getRecordedEvents() {
        return new ArrayList<>(mRecordedEvents);
    }
}
