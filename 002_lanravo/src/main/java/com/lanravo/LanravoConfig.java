/*
 * Reads the SDK settings once, in the constructor, and exposes them through getters. The
 * environment named in the manifest metadata picks a preset Configuration from a static map.
 * Manifest keys then add game, Tapjoy and orientation values and may replace some analytics keys,
 * and LOCAL builds finally take overrides from string resources. The constructor also writes the
 * static currentOrientation as a side effect. The context registers each instance as a listener
 * when it creates it, but the callback does nothing.
 */
package com.lanravo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanravo.Configuration.ConfigKey;
import com.lanravo.android.client.Analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles reading the Lanravo configuration options from the application
 * manifest.
 */
public final class LanravoConfig implements LanravoContext.Callback {

    /**
     * DEFAULT is used both when the manifest omits an orientation and when the value names no
     * constant.
     */
    public static enum Orientation {
        LANDSCAPE, PORTRAIT, DEFAULT;
    }

    /** Enum containing environment types */
    public static enum Environment {
        LOCAL,
        DEV,
        STAGING,
        DEMO,
        PROD,
        SANDBOX
    }

    /**
     * Set to SANDBOX whenever the manifest value cannot be parsed, so it is non-null once the
     * application info has been read.
     */
    private Environment environment;

    /**
     * This static copy of the last built config's orientation can be read without holding a
     * LanravoConfig instance.
     */
    public static Orientation currentOrientation;

    /**
     * Built once at class load and shared by every instance; it holds one entry per Environment
     * constant, so a lookup by a non-null environment always finds a Configuration.
     */
    private static Map<Environment, Configuration> environmentConfigs = new HashMap<LanravoConfig.Environment, Configuration>();
    static {
        environmentConfigs.put(Environment.LOCAL, new EmulatorConfiguration());
        environmentConfigs.put(Environment.DEV, new DevConfiguration());
        environmentConfigs.put(Environment.STAGING, new StagingConfiguration());
        environmentConfigs.put(Environment.DEMO, new DemoConfiguration());
        environmentConfigs.put(Environment.PROD, new ProductionConfiguration());
        environmentConfigs.put(Environment.SANDBOX, new SandboxConfiguration());
    }

    // Config info
    private Boolean lanravoEnabled;
    /**
     * The server and messaging fields come only from the environment preset, except in LOCAL,
     * where string resources may replace them.
     */
    private String httpProtocol;
    private String httpHost;
    private String httpPort;
    private String amqpConn;
    private String amqpExchange;
    private String amqpExchangeType;
    private int gameStartTimer;
    private String gameActivityClass;
    private boolean isUnity;
    private Boolean bypassLocation;
    private String crittercismAppId;
    private String flurryApiKey;
    private String localyticsApiKey;
    /**
     * Holds the manifest's Localytics key apart from localyticsApiKey, which keeps the preset
     * value; it is an empty string when the manifest has none.
     */
    private String manifestLocalyticsApiKey;
    private String googleAnalyticsApiKey;
    private String gameId;
    private String gameSecret;
    private Orientation orientation;
    /**
     * Stays false for PROD and SANDBOX, because it is only read for the other four environments.
     */
    private boolean hideEnvironment;
    private String tapjoyAppId;
    private String tapjoySecretKey;
    private String tapjoyCreateAccountId;
    private String tapjoyDepositId;

    /**
     * Values load in layers: environment defaults, then manifest metadata, then string resources
     * for LOCAL only. A null ctx leaves every field unset, and isBypassLocation and
     * isLanravoEnabled would then unbox a null Boolean.
     */
    public LanravoConfig(final LanravoContext ctx) {
        if (ctx != null) {
            try {
                // GET_META_DATA is needed for ai.metaData to be filled; without it the bundle
                // would be null and every manifest lookup would fall back to its default.
                final ApplicationInfo ai = ctx.getContext().getPackageManager()
                        .getApplicationInfo(ctx.getContext().getPackageName(), PackageManager.GET_META_DATA);
                final Bundle bundle = ai.metaData;
                try {
                    // Any failure here, including a missing key or a null bundle raising
                    // NullPointerException, lands in the catch below. Upper-casing with Locale.US
                    // keeps the match independent of the device locale: under a Turkish locale a
                    // plain toUpperCase would turn 'staging' into 'STAGİNG', which matches no
                    // constant.
                    this.environment = Environment.valueOf(bundle.getString("com.lanravo.ENVIRONMENT").toUpperCase(Locale.US));
                } catch (Exception e) {
                    this.environment = Environment.SANDBOX;
                    Analytics.logError("LANRAVO", "No environment detected. Defaulting to " + Environment.SANDBOX);
                }
                // Each cast assumes the preset stores that type under the key. A
                // ClassCastException would escape, because the outer catch handles only
                // NameNotFoundException.
                this.httpProtocol = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.HTTP_PROTOCOL);
                this.httpHost = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.HTTP_HOST);
                this.httpPort = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.HTTP_PORT);
                this.amqpConn = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.AMQP_CONN);
                this.amqpExchange = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.AMQP_EXCHANGE);
                this.amqpExchangeType = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.AMQP_EXCHANGE_TYPE);
                // bypassLocation and lanravoEnabled are Boolean objects. If the preset returns
                // null for either, the field stays null unless a LOCAL resource sets it.
                this.bypassLocation = (Boolean) environmentConfigs.get(this.environment).getSetting(ConfigKey.BYPASS);
                this.crittercismAppId = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.CRITTERCISM_APP_ID);
                this.flurryApiKey = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.FLURRY_API_KEY);
                this.localyticsApiKey = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.LOCALYTICS_API_KEY);
                this.googleAnalyticsApiKey = (String) environmentConfigs.get(this.environment).getSetting(ConfigKey.GOOGLE_ANALYTICS_API_KEY);
                this.lanravoEnabled = (Boolean) environmentConfigs.get(environment).getSetting(ConfigKey.LANRAVO_ENABLED);
                if (this.environment != Environment.PROD && this.environment != Environment.SANDBOX) {
                    int resId = ctx.getStringId("lanravo_hide_environment");
                    // getStringId yields 0 for a missing resource, so a missing resource reads as
                    // false.
                    String setting = (resId > 0) ? ctx.getContext().getString(resId) : "false";
                    // The match ignores case: 'TRUE' gives true, while 'yes' or '1' give false.
                    this.hideEnvironment = (setting != null) ? "true".equals(setting.toLowerCase(Locale.US)) : false;
                }
                // The value must parse as an int. Going through toString lets the manifest store
                // it either as an integer or as text, so 30 and "30" both give 30.
                this.gameStartTimer = (bundle != null && bundle.containsKey("com.lanravo.GAME_START_TIMER")) ?
                        Integer.valueOf(bundle.get("com.lanravo.GAME_START_TIMER").toString()) : 0;
                this.gameActivityClass = (bundle != null && bundle.containsKey("com.lanravo.GAME_ACTIVITY_CLASS")) ?
                        bundle.getString("com.lanravo.GAME_ACTIVITY_CLASS") : "";
                this.isUnity = (bundle != null && bundle.containsKey("com.lanravo.IS_UNITY")) ?
                        bundle.getBoolean("com.lanravo.IS_UNITY") : false;
                // Uses get().toString() rather than getString, so a numeric game id, which the
                // manifest stores as a number, still becomes text: 1234 becomes "1234".
                this.gameId = (bundle != null && bundle.containsKey("com.lanravo.GAME_ID")) ?
                        bundle.get("com.lanravo.GAME_ID").toString() : "";
                // Missing string settings fall back to an empty string, not null.
                this.gameSecret = (bundle != null && bundle.containsKey("com.lanravo.GAME_SECRET")) ?
                        bundle.getString("com.lanravo.GAME_SECRET") : "";
                this.tapjoyAppId = (bundle != null && bundle.containsKey("com.lanravo.TAPJOY_APP_ID")) ?
                        bundle.getString("com.lanravo.TAPJOY_APP_ID") : "";
                this.tapjoySecretKey = (bundle != null && bundle.containsKey("com.lanravo.TAPJOY_SECRET_KEY")) ?
                        bundle.getString("com.lanravo.TAPJOY_SECRET_KEY") : "";
                this.tapjoyCreateAccountId = (bundle != null && bundle.containsKey("com.lanravo.TAPJOY_CREATE_ACCOUNT_ID")) ?
                        bundle.getString("com.lanravo.TAPJOY_CREATE_ACCOUNT_ID") : "";
                this.tapjoyDepositId = (bundle != null && bundle.containsKey("com.lanravo.TAPJOY_DEPOSIT_ID")) ?
                        bundle.getString("com.lanravo.TAPJOY_DEPOSIT_ID") : "";
                // A missing orientation becomes the text DEFAULT, so valueOf below succeeds for
                // it.
                String orientationStr = (bundle != null && bundle.containsKey("com.lanravo.ORIENTATION")) ?
                        bundle.getString("com.lanravo.ORIENTATION").toUpperCase(Locale.US) : Orientation.DEFAULT.toString();
                try {
                    // An unknown name such as 'SIDEWAYS' throws IllegalArgumentException and is
                    // replaced by DEFAULT with a warning.
                    orientation = Orientation.valueOf(orientationStr);
                } catch (Exception e) {
                    orientation = Orientation.DEFAULT;
                    Log.w("LANRAVO", "Invalid orientation. Defaulting to " + Orientation.DEFAULT.toString());
                }
                // Every construction overwrites this, so it reflects the most recently built
                // config.
                currentOrientation = orientation;
                // Manifest keys replace the preset for Flurry and Google Analytics only when
                // present; Localytics is handled differently, through manifestLocalyticsApiKey.
                this.flurryApiKey = (bundle != null && bundle
                        .containsKey("com.lanravo.FLURRY_API_KEY")) ? bundle.getString("com.lanravo.FLURRY_API_KEY") : this.flurryApiKey;
                this.manifestLocalyticsApiKey = (bundle != null && bundle.containsKey("com.lanravo.LOCALYTICS_API_KEY")) ? bundle
                        .getString("com.lanravo.LOCALYTICS_API_KEY") : "";
                this.googleAnalyticsApiKey = (bundle != null && bundle
                        .containsKey("com.lanravo.GOOGLE_ANALYTICS_API_KEY")) ? bundle.getString("com.lanravo.GOOGLE_ANALYTICS_API_KEY") : this.googleAnalyticsApiKey;
                // LOCAL builds may override every server and analytics setting through
                // lanravo_local_* string resources; any resource that is missing keeps the earlier
                // value.
                if (this.environment == Environment.LOCAL) {
                    // Each override looks the name up twice, and the second call is normally
                    // served from the context's resource cache. A missing resource logs an error
                    // and keeps the earlier value.
                    this.httpProtocol = (ctx.getStringId("lanravo_local_protocol") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_protocol")) : this.httpProtocol;
                    this.httpHost = (ctx.getStringId("lanravo_local_host") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_host")) : this.httpHost;
                    this.httpPort = (ctx.getStringId("lanravo_local_port") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_port")) : this.httpPort;
                    this.amqpConn = (ctx.getStringId("lanravo_local_msg_conn") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_msg_conn")) : this.amqpConn;
                    this.amqpExchange = (ctx.getStringId("lanravo_local_msg_exchange") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_msg_exchange")) : this.amqpExchange;
                    this.amqpExchangeType = (ctx.getStringId("lanravo_local_msg_exchangetype") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_msg_exchangetype")) : this.amqpExchangeType;
                    // Boolean.parseBoolean gives true only for 'true' in any case, so any other
                    // text in a present resource sets the flag to false.
                    this.bypassLocation = (ctx.getStringId("lanravo_local_bypass_location") > 0) ? Boolean.parseBoolean(ctx.getContext().getString(ctx.getStringId("lanravo_local_bypass_location"))) : this.bypassLocation;
                    this.crittercismAppId = (ctx.getStringId("lanravo_local_crittercism_app_id") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_crittercism_app_id")) : this.crittercismAppId;
                    this.flurryApiKey = (ctx.getStringId("lanravo_local_flurry_api_key") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_flurry_api_key")) : this.flurryApiKey;
                    this.localyticsApiKey = (ctx.getStringId("lanravo_local_localytics_api_key") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_localytics_api_key")) : this.localyticsApiKey;
                    this.googleAnalyticsApiKey = (ctx.getStringId("lanravo_local_google_analytics_api_key") > 0) ? ctx.getContext().getString(ctx.getStringId("lanravo_local_google_analytics_api_key")) : this.googleAnalyticsApiKey;
                    this.lanravoEnabled = (ctx.getStringId("lanravo_local_default_lanravo_enabled") > 0) ? Boolean.parseBoolean(ctx.getContext().getString(ctx.getStringId("lanravo_local_default_lanravo_enabled"))) : this.lanravoEnabled;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On this failure the constructor still finishes, leaving unset the fields it had
                // not yet reached.
                e.printStackTrace();
            }
            Analytics.logDebug("LANRAVO", "Lanravo configured with environment: " + this.environment.toString() + ".");
        }
    }

    // Getters for config info
    public final String getGameId() {
        return gameId;
    }

    public final String getGameSecret() {
        return gameSecret;
    }

    public final Environment getEnvironment() {
        return environment;
    }

    public final String getHttpProtocol() {
        return httpProtocol;
    }

    public final String getHttpHost() {
        return httpHost;
    }

    public final String getHttpPort() {
        return httpPort;
    }

    public final String getAmqpConn() {
        return amqpConn;
    }

    public final String getAmqpExchange() {
        return amqpExchange;
    }

    public final String getAmqpExchangeType() {
        return amqpExchangeType;
    }

    /**
     * These static values are fixed and need no instance.
     */
    public static String getApiPath() {
        return "api";
    }

    public static String getPlatformName() {
        return "android";
    }

    public static String getSdkVersion() {
        return "1";
    }

    public final int getGameStartTimer() {
        return gameStartTimer;
    }

    public final String getGameActivityClass() {
        return gameActivityClass;
    }

    public final boolean isUnity() {
        return isUnity;
    }

    public static String getManagerName() {
        return "LanravoManager";
    }

    public final boolean isBypassLocation() {
        // Unboxes bypassLocation, so it needs a non-null value from the preset or a LOCAL
        // override.
        return bypassLocation;
    }

    public final String getCrittercismAppId() {
        return crittercismAppId;
    }

    public final String getFlurryApiKey() {
        return flurryApiKey;
    }

    public final String getLocalyticsApiKey() {
        return localyticsApiKey;
    }

    public final String getManifestLocalyticsApiKey() {
        return manifestLocalyticsApiKey;
    }

    public final String getGoogleAnalyticsApiKey() {
        return googleAnalyticsApiKey;
    }

    public final boolean isLanravoEnabled() {
        // Same unboxing rule as isBypassLocation.
        return lanravoEnabled;
    }

    public final boolean isHideEnvironment() {
        return hideEnvironment;
    }

    public final Orientation getOrientation() {
        return orientation;
    }

    public final String getTapjoyAppId() {
        return tapjoyAppId;
    }

    public final String getTapjoySecretKey() {
        return tapjoySecretKey;
    }

    public final String getTapjoyCreateAccountId() {
        return tapjoyCreateAccountId;
    }

    public final String getTapjoyDepositId() {
        return tapjoyDepositId;
    }

    /**
     * Required by LanravoContext.Callback; the config has nothing to do on notification.
     */
    @Override
    public final void onComplete() {
    }
}
