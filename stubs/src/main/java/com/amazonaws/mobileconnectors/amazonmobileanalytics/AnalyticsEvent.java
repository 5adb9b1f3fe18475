/* Stand-in for AWS Mobile Analytics (aws-android-sdk-mobile-analytics 2.2.22 is not served): an event with its
 * type and attributes (its metrics are not kept, as nothing reads them). */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {

    private final String mEventType;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
    }

    public String getEventType() {
        return mEventType;
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }
}
