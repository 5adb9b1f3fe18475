package com.lanravo.tracking;

import android.content.Context;
import android.os.Build;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.DateUtils;
import com.lanravo.model.User;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for tracking events using Amazon Mobile Analytics and Cognito
 */
public class CognitoTrackManager {

    private MobileAnalyticsManager mMobileAnalyticsManager;

    private Context context;

    private LanravoPreferences prefs;

    /**
     * Shared by every caller of instance(); created once with the first context passed in and
     * never replaced.
     */
    private static CognitoTrackManager sCognitoTrackManager;

    /**
     * Synchronized so two threads racing on first use cannot build two managers.
     */
    public synchronized static CognitoTrackManager instance(Context context) {
        if (sCognitoTrackManager == null)
            sCognitoTrackManager = new CognitoTrackManager(context);
        return sCognitoTrackManager;
    }

    protected CognitoTrackManager(Context context) {
        // With a null context the fields stay null, and later session and event calls do
        // nothing.
        if (context == null) return;
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        prefs = LanravoPreferences.instance(context);
        // One region value serves the identity provider, the credentials provider and the
        // analytics manager.
        final Regions region = Regions.fromName(prefs.getSetting(GameSetting.COGNITO_REGION));
        final LanravoIdentityProvider identityProvider = new LanravoIdentityProvider(
                this.context,
                null,
                prefs.getSetting(GameSetting.COGNITO_POOL_ID),
                region
        );
        // Credentials are fetched through LanravoIdentityProvider, which asks the Lanravo server for
        // the identity and token.
        final CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider( this.context, identityProvider, region);
        new ClientConfiguration();
        // Any setup exception leaves mMobileAnalyticsManager null (or without global attributes);
        // later session and event calls do nothing while it is null.
        try {
            mMobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(
                    this.context,
                    analyticsAppIdForEnvironment(), //Amazon Mobile Analytics App ID
                    region,
                    credentialsProvider
            );
            // Runs after the manager exists, because the attributes go onto its event client.
            addGlobalAttributes();
        } catch (Exception e) {
            // analytics setup failures are ignored
        }
    }

    /**
     * Attributes added here are attached to every event recorded afterwards. With no signed-in
     * user, username and userId are sent as empty strings.
     */
    private void addGlobalAttributes() {
        EventClient client = mMobileAnalyticsManager.getEventClient();
        final User user = LanravoUserPreferences.instance(context).getUser();
        final String userName = (user == null) ? "" : user.getUsername();
        final String userId = (user == null) ? "" : user.getId();
        final DeviceUtils deviceUtils = new DeviceUtils(context);
        client.addGlobalAttribute("platform", "android");
        client.addGlobalAttribute("otaUrl", prefs.getSetting(GameSetting.OTA_BASE_PACKAGE_URL));
        client.addGlobalAttribute("username", userName);
        client.addGlobalAttribute("userId", userId);
        // Lower-cased, so "Production" is sent as "production".
        client.addGlobalAttribute("environment", prefs.getEnvironmentName().toLowerCase());
        client.addGlobalAttribute("gameId", prefs.getGameId());
        client.addGlobalAttribute("otaVersion", prefs.getOTAVersion());
        client.addGlobalAttribute("deviceId", deviceUtils.getDeviceId());
        client.addGlobalAttribute("sdkVersion", "4.0.7.151");
        client.addGlobalAttribute("gameVersion", prefs.getApplicationVersion());
        client.addGlobalAttribute("OS", android.os.Build.VERSION.RELEASE);
        client.addGlobalAttribute("location", new LocationUtils(context).getLocation());
        client.addGlobalAttribute("model", Build.MODEL);
        client.addGlobalAttribute("manufacturer", Build.MANUFACTURER);
        client.addGlobalAttribute("bundleId", context.getPackageName());
    }

    public void resumeSession() {
        if (mMobileAnalyticsManager == null) return;
        mMobileAnalyticsManager.getSessionClient().resumeSession();
    }

    /**
     * Submits queued events when the session pauses, so they go out without waiting for a later
     * flush.
     */
    public void pauseSession() {
        if (mMobileAnalyticsManager == null) return;
        mMobileAnalyticsManager.getSessionClient().pauseSession();
        mMobileAnalyticsManager.getEventClient().submitEvents();
    }

    /**
     * Record a documented analytics event.
     *
     * @param eventType - The documented event name.
     */
    public void trackEvent(String eventType) {
        trackEvent(eventType, new HashMap<String, String>(), new HashMap<String, Double>());
    }

    /**
     * Associates the key-value pair with the documented analytics event and records it.
     *
     * @param eventType  - The documented event name.
     * @param attributes - A hashmap of associated tags for this event, or null. values should all be String types
     * @param metrics    - A hashmap of the amounts that should be tracked as metrics for this event, or null
     */
    public void trackEvent(String eventType, Map<String, String> attributes, Map<String, Double> metrics) {
        // Every event gets a "time" attribute holding the current time as an ISO 8601 string, on
        // top of the global attributes.
        if (mMobileAnalyticsManager == null) return;
        EventClient eventClient = mMobileAnalyticsManager.getEventClient();
        AnalyticsEvent event = eventClient.createEvent(eventType);
        event.addAttribute("time", DateUtils.formatISO8601Date(new Date()));
        if (attributes != null)
            for (Map.Entry<String, ?> attribute : attributes.entrySet()) {
                // Guards values that are not String at run time. For example, an Integer 5 is sent
                // as "5", and a null value is sent as "null".
                if (!(attribute.getValue() instanceof String)) {
                    event.addAttribute(attribute.getKey(), String.valueOf(attribute.getValue()));
                } else {
                    event.addAttribute(attribute.getKey(), (String) attribute.getValue());
                }
            }
        if (metrics != null)
            for (Map.Entry<String, Double> metric : metrics.entrySet())
                event.addMetric(metric.getKey(), metric.getValue());

        eventClient.recordEvent(event);
    }

    /**
     * Picks the analytics app ID by exact, case-sensitive environment name. Any other name gives
     * an empty ID.
     */
    private String analyticsAppIdForEnvironment() {
        String environmentName = prefs.getEnvironmentName();
        switch (environmentName) {
            case "Development":
                return "YOUR_DEVELOPMENT_ANALYTICS_APP_ID";
            case "Staging":
                return "YOUR_STAGING_ANALYTICS_APP_ID";
            case "Sandbox":
                return "YOUR_SANDBOX_ANALYTICS_APP_ID";
            case "Production":
                return "YOUR_PRODUCTION_ANALYTICS_APP_ID";
            default:
                return "";
        }

    }
}
