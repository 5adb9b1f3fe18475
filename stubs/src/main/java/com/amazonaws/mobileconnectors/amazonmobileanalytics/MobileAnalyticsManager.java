/* Stand-in for AWS Mobile Analytics (aws-android-sdk-mobile-analytics 2.2.22 is not served): one manager per
 * app id, holding the event and session clients. Events are kept, not sent: there is no AWS here. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<>();

    private final EventClient mEventClient = new EventClient();
    private final SessionClient mSessionClient = new SessionClient();

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            Regions region, CognitoCachingCredentialsProvider credentialsProvider) {
        MobileAnalyticsManager manager = sInstances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            sInstances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return mEventClient;
    }

    public SessionClient getSessionClient() {
        return mSessionClient;
    }
}
