/*
 * Bridges user data and analytics between JavaScript and native code under the name
 * SKZReactUserManager. Lookups read the current user from LanravoPreferences and
 * LanravoUserPreferences. They answer through callbacks whose first argument is null and whose
 * second is the value. Tracking calls turn React Native maps into HashMaps and hand them to
 * CognitoTrackManager, or forward plain strings to TrackManager's static senders.
 */
package com.lanravo.react;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.HashMap;

public class ReactUserManagerModule extends ReactContextBaseJavaModule {

    public ReactUserManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SKZReactUserManager";
    }

    @ReactMethod
    public void getUserId(Callback callback) {
        // The id is passed through exactly as stored, with no check for absence.
        LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
        String userID = prefs.getCurrentUserId();
        callback.invoke(null, userID);
    }

    @ReactMethod
    public void getUserPass(Callback callback) {
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(getReactApplicationContext());
        String userName = userPrefs.getUser().getUsername();

        AccountAuthController authController = AccountAuthController.getInstance(getReactApplicationContext());
        // The credential is looked up by the current user's username, so a user must be stored in
        // LanravoUserPreferences before this is called.
        String genPassword = authController.getUserCredential(userName);

        callback.invoke(null, genPassword);
    }

    @ReactMethod
    public void trackEventForUser(String eventType, ReadableMap attributes, ReadableMap metrics) {
        Timber.d("trackEventForUser: %s", eventType);
        HashMap attrs;
        HashMap metricsMap;

        if (attributes == null) {
            attrs = new HashMap<>();
        } else {
            attrs = ((ReadableNativeMap) attributes).toHashMap();
        }

        if (metrics == null) {
            metricsMap = new HashMap<>();
        } else {
            metricsMap = ((ReadableNativeMap) metrics).toHashMap();
        }

        // The tracker is made with this module's context if nothing has made it yet.
        CognitoTrackManager.instance(getReactApplicationContext()).trackEvent(eventType, attrs, metricsMap);

    }

    @ReactMethod
    public void updateDefaultAnalyticsAttributes(ReadableMap attributes) {
        Timber.d("updateDefaultAnalyticsAttributes");
        // not implemented for android
    }

    @ReactMethod
    public void updateDefaultAnalyticsMetrics(ReadableMap metrics) {
        Timber.d("updateDefaultAnalyticsMetrics");
        // not implemented
    }

    /**
     * Static: the game identifier goes straight to TrackManager without using this module's
     * context.
     */
    @ReactMethod
    public static void sendIdentityLinkEvent(String gameIdentifier) {
        TrackManager.sendIdentityLinkEvent(gameIdentifier);
    }

    @ReactMethod
    public void sendDepositAmountEvent(String amount) {
        TrackManager.sendDepositAmountEvent(amount);
    }
}
