/*
 * Exposes native values to the React Native JavaScript layer under the module name SKZAPIManager:
 * error-handling action codes, environment codes, the Android SDK level and the environment the
 * app currently runs in. It also hands the stored OAuth access token to JavaScript through a
 * callback. The current environment and the token are both read from LanravoPreferences at call
 * time, so getConstants reflects the preferences as they stand when it runs.
 */
package com.lanravo.react;

import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanravo.api.OAuthApi;
import com.lanravo.util.LanravoPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * For React-Native LanravoAPIManager module
 *
 * Offer auth credential fetch from Lanravo OAuthAPI. Additional Environment constants
 */

public class LanravoAPIManagerModule extends ReactContextBaseJavaModule {

    // Note: these int values are reflected in JS layer exactly as assigned
    public static final int kSKZFailSilentlyAction = 0;
    public static final int kSKZRetryPromptAction = 1;
    public static final int kSKZMajorErrorAction = 2;
    public static final int kSKZErrorDialogueAction = 3;
    public static final int kSKZRetryNoCancelAction = 4;

    /**
     * Environment codes. SKZNone and SKZCustom share the value 6, so the Environment map's Custom
     * entry, built from SKZNone, equals the CurrentEnvironment value set for a stored name of
     * Custom.
     */
    public static final int SKZDevelopmentQA   = 0;
    public static final int SKZDevelopmentSDK   = 1;
    public static final int SKZProduction   = 2;
    public static final int SKZStaging      = 3;
    public static final int SKZSandbox      = 4;
    public static final int SKZLocal        = 5;
    public static final int SKZCustom       = 6;
    public static final int SKZNone       = 6; // same value as SKZCustom

    public LanravoAPIManagerModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SKZAPIManager";
    }

    @Override
    public Map<String, Object> getConstants() {

        Map<String, Object> constants = new HashMap<>();

        // JavaScript reads these as OnError.failSilently and so on; the dialogue action is
        // published under the key simpleError.
        Map<String, Object> onError = new HashMap<String, Object>();
        onError.put("failSilently", kSKZFailSilentlyAction);
        onError.put("promptRetry", kSKZRetryPromptAction);
        onError.put("majorError", kSKZMajorErrorAction);
        onError.put("simpleError", kSKZErrorDialogueAction);
        onError.put("promptRetryWithoutCancel", kSKZRetryNoCancelAction);
        constants.put("OnError", onError);

        // Only five environment codes are published here; SKZDevelopmentSDK and SKZLocal have no
        // key.
        Map<String, Object> environs = new HashMap<String, Object>();
        environs.put("Prod", SKZProduction);
        environs.put("QA", SKZDevelopmentQA);
        environs.put("Sandbox", SKZSandbox);
        environs.put("Staging", SKZStaging);
        environs.put("Custom", SKZNone);
        constants.put("Environment", environs);

        constants.put("OSVersion", android.os.Build.VERSION.SDK_INT);

        // current runtime environment
        LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
        String environmentName = prefs.getEnvironmentName();
        int currentEnv = -1;
        // Maps the stored environment name to a code. Development and any name not listed, such as
        // Local, fall back to SKZDevelopmentQA (0); a stored Staging gives 3.
        switch (environmentName) {
            case "Development": currentEnv = SKZDevelopmentQA; break;
            case "Production": currentEnv = SKZProduction; break;
            case "Sandbox": currentEnv = SKZSandbox; break;
            case "Staging": currentEnv = SKZStaging; break;
            case "Custom": currentEnv = SKZCustom; break;
            default: currentEnv = SKZDevelopmentQA; break;
        }
        constants.put("CurrentEnvironment", currentEnv);

        return constants;

    }

    @ReactMethod
    public void fetchAuthCredential(Callback callback) {
        LanravoPreferences prefs = LanravoPreferences.instance(getReactApplicationContext());
        OAuthApi.Grant oauth = prefs.getGrant();
        if (oauth != null) {
            callback.invoke(oauth.accessToken);
        } else {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void recordClickWithType(String clickType) {
        // no-op on Android
    }

}
