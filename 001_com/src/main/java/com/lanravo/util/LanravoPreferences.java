/*
 * Stores and resolves the SDK's runtime configuration by combining the private "lanravo"
 * SharedPreferences file with the meta-data entries in the app manifest. Most getters read the
 * manifest first and, only for packages whose name starts with TEST_APP_PACKAGE_PREFIX, let a
 * stored value override it; when isUnity() is true, the static values set through the static
 * setters replace the manifest for game id and environment. getServerUrl() drives the derived
 * payment URL, game URL and environment name. Other members persist JSON-encoded objects (replay
 * settings, grant, push queue, invitation, settings map, ad units) through the shared Gson
 * instance or a fresh Gson. clearPrefs() and clearPrefsExceptGrantInfo() wipe the file but carry
 * chosen values across the wipe.
 */
package com.lanravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.Lanravo;
import com.lanravo.api.OAuthApi;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton wrapper over the private "lanravo" SharedPreferences file plus the app's manifest
 * meta-data. Writes use apply() unless noted, so they reach disk asynchronously.
 */
public class LanravoPreferences {

    // used for the settings when the app is compiled
    static final String RATE_APP_REMINDER = "rate_app_reminder";
    static final String SERVER_URL = "server_url";
    static final String OTA_VERSION = "ota_version";
    static final String GAME_ID = "game_id";
    static final String LAST_KNOWN_GAME_ID = "last_known_game_id";
    static final String FRIEND_INVITATION = "friend_invitation";
    static final String PUSH_TOKEN_IS_SAVED = "push_token_is_saved";
    static final String ORIENTATION = "orientation";
    static final String LAST_KNOWN_CODE_VERSION = "last_known_code_version";
    static final String USE_LOCAL_JS_SERVER = "use_local_js_server";
    static final String LOCAL_JS_SERVER_IP = "local_js_server_ip";
    /**
     * Packages whose name starts with this prefix may override the server URL, game id and
     * orientation with values stored in prefs.
     */
    static final String TEST_APP_PACKAGE_PREFIX = "com.lanravo.android.shellgame.";

    static final String REQUIRE_SAVE_ACCOUNT = "needsDepositInfoSKZ";

    static final String CURRENT_USER_ID = "current_user_id";

    static final String OAUTH_GRANT = "oauth_grant";
    static final String GRANT_TIMESTAMP = "grant_timestamp";

    /**
     * Holds the ad-unit map as JSON, either as raw text from setMopubAdUnits or rebuilt by
     * updateMopubAdUnits.
     */
    static final String MOPUB_UNITS = "moPubAdInfo";

    static final String DEVICE_UUID = "device_uuid";

    private static final String METADATA_SERVER_URL = "lanravo_server_url";

    /**
     * Only written and read through its own setter and getter; getServerUrl() never consults it.
     */
    private static final String LAST_KNOWN_SERVER_URL = "last_known_server_url";

    // Virtual Currency flag
    private static final String VIRTUAL_CURRENCY_ONLY = "virtual_currency_only";

    private static final String METADATA_GAME_ID = "lanravo_game_id";
    private static final String METADATA_OTA_VERSION = "com.lanravo.ota.android.version";
    private static final String METADATA_GCM_SENDER_ID = "lanravo_gcm_sender_id";
    private static final String METADATA_ALLOW_EXIT = "lanravo_allow_exit";
    private static final String METADATA_GAME_ACTIVITY = "lanravo_game_activity";
    private static final String METADATA_EXIT_ACTIVITY = "lanravo_exit_activity";
    private static final String METADATA_IS_UNITY = "lanravo_is_unity";
    private static final String METADATA_DISABLE_CHECKS = "lanravo_disable_checks";
    private static final String DID_VIEW_SSO = "lanravo_did_view_sso";

    public static final String LANRAVO_PRODUCTION_URL = "https://ts.gameplatform.example";
    public static final String LANRAVO_SANDBOX_URL = "https://sandbox.gameplatform.example";

    public static final String LANRAVO_STAGING_URL = "https://staging.gameplatform.example";
    public static final String LANRAVO_QA_URL = "https://qa.gameplatform.example";

    public static final String LANRAVO_GAMES_URL ="http://games.gameplatform.example/game/";

    /**
     * Metadata key to identify if SDK is running in production.
     */
    public static final String METADATA_PRODUCTION = "lanravo_production";

    public static final String SETTINGS_FILE_NAME = "lanravo";

    private static final String LANRAVO_PRODUCTION_NAME = "Production";
    private static final String LANRAVO_SANDBOX_NAME = "Sandbox";
    private static final String LANRAVO_STAGING_NAME = "Staging";
    private static final String LANRAVO_CUSTOM_NAME = "Custom";

    private static final String LANRAVO_QA_NAME = "Development";


    private static final String LANRAVO_ORIENTATION_PORTRAIT = "portrait";
    private static final String LANRAVO_ORIENTATION_LANDSCAPE = "landscape";

    static final String PUSH_TOKEN_IDS = "registered_push_token_ids";
    static final String PUSH_MESSAGES = "push_messages";

    private static final String CURRENT_REPLAY_SETTING = "current_replay_settings";

    /**
     * Key of a single JSON object mapping setting keys to string values, read through
     * getSettings().
     */
    private static final String SETTINGS = "settings";

    private static LanravoPreferences sInstance;
    private static final String PLAY_AGAIN_CURRENT_NUMBER_Z = "play_again_current_number_z";
    private static final String PLAY_AGAIN_CURRENT_NUMBER_CASH = "play_again_current_number_cash";
    private static final String IS_TUTORIAL_VIEWED = "is_tutorial_viewed";
    /**
     * Shared across all callers; only a value equal to Configuration.ORIENTATION_LANDSCAPE makes
     * getOrientation() report landscape.
     */
    private static Integer PREVIOUS_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Set by setUnityGameId and returned by getGameId()/getManifestGameId() in place of the
     * manifest value whenever isUnity() is true.
     */
    private static String UNITY_GAME_ID = "";
    /**
     * Chooses production over sandbox in getServerUrl() when isUnity() is true and the manifest
     * gives no server URL.
     */
    private static Boolean UNITY_GAME_ENVIRONMENT = false;

    Context context;

    private SharedPreferences prefs;
    private static final Object TRANSACTION_LOCK = new Object();

    /**
     * Keeps the application context so the singleton does not hold on to the Activity it was first
     * created from.
     */
    private LanravoPreferences(Context aContext) {
        context = aContext.getApplicationContext();
        prefs = aContext.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call uses aContext and registers the push lifecycle monitor; later calls
     * return the same instance whatever context they pass.
     */
    public static synchronized LanravoPreferences instance(Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoPreferences(aContext);

            PushRoutingService.registerLifeCycleMonitor(aContext);
        }

        return sInstance;
    }

    /**
     * Returns null until instance(Context) has been called at least once.
     */
    public static synchronized LanravoPreferences instance() {
        return sInstance;
    }

    public void updateReplaySettings(ReplaySettings replaySettings) {
        String json = Lanravo.GSON.toJson(replaySettings);
        prefs.edit().putString(CURRENT_REPLAY_SETTING, json).apply();
        Timber.d("Replay settings updated");
    }

    /**
     * Returns null when no replay settings have been stored, for example right after clearPrefs().
     */
    public ReplaySettings getReplaySetting() {
        String data = prefs.getString(CURRENT_REPLAY_SETTING, null);
        if (data != null) {
            return Lanravo.GSON.fromJson(data, ReplaySettings.class);
        }
        return null;
    }

    /**
     * The id is taken fresh from DeviceUtils on every call, and the stored copy is rewritten only
     * when it is missing or differs, so the result always matches the current device id.
     */
    public String getDeviceUUID() {

        DeviceUtils deviceUtils = new DeviceUtils(context);
        String uuid = deviceUtils.getDeviceId();

        if (prefs.contains(DEVICE_UUID) && uuid.equals(prefs.getString(DEVICE_UUID, ""))) {
            // It's the same uuid, no need to do anything.
            return prefs.getString(DEVICE_UUID, "");
        }

        // otherwise it needs to be saved or updated
        prefs.edit().putString(DEVICE_UUID, uuid).apply();

        return uuid;
    }

    /**
     * The key is a literal rather than a constant, and clearPrefs() does not preserve it.
     */
    public void setSeenTicketz(boolean aSeen) {

        prefs.edit().putBoolean("hasShownTicketzTutorialSKZ", aSeen).apply();

    }

    public String getCurrentUserId() {

        return prefs.getString(CURRENT_USER_ID, null);
    }

    public void setCurrentUserId(String currentUserId) {

        prefs.edit().putString(CURRENT_USER_ID, currentUserId).apply();
    }

    public void setRateAppReminder(boolean aReminder) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, aReminder).apply();
    }

    /**
     * Defaults to true, so the reminder is on until it is explicitly turned off.
     */
    public boolean hasRateAppReminder() {
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    public void setServerUrl(String serverUrl) {
        prefs.edit().putString(SERVER_URL, serverUrl).apply();
    }

    /**
     * Resolution order: a non-empty manifest URL wins; otherwise production or sandbox is chosen
     * from the environment flag, where parseBoolean treats only "true" in any case as true;
     * finally, test-app packages may replace the result with the stored SERVER_URL.
     */
    public String getServerUrl() {
        String serverUrl = getMetadata(METADATA_SERVER_URL);

        if (serverUrl == null || serverUrl.length() == 0) {
            if (isUnity()) {
                serverUrl = UNITY_GAME_ENVIRONMENT ? LANRAVO_PRODUCTION_URL : LANRAVO_SANDBOX_URL;
            } else {
                serverUrl = Boolean.parseBoolean(getMetadata(METADATA_PRODUCTION)) ? LANRAVO_PRODUCTION_URL : LANRAVO_SANDBOX_URL;
            }
        }

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            serverUrl = prefs.getString(SERVER_URL, serverUrl);
        }

        return serverUrl;
    }

    /**
     * When isUnity() is true, the result is always "true" or "false"; otherwise it is the raw
     * manifest text, which may be null.
     */
    public String getProductionValue() {
        if (isUnity()) {
            return String.valueOf(UNITY_GAME_ENVIRONMENT);
        }
        return getMetadata(METADATA_PRODUCTION);
    }

    public String getLanravoPaymentUrl() {
        String serverUrl = getServerUrl();
        // the lanravo-payments approach is not used in Sandbox
        if (LANRAVO_SANDBOX_URL.equalsIgnoreCase(serverUrl)) {
            return serverUrl;
        }

        URI uri = null;
        try {
            uri = new URI(serverUrl);
            return uri.getScheme() + "://payment." + uri.getHost();
        } catch (URISyntaxException e) {
            Timber.e("Could not parse " + serverUrl, e);
        }

        return serverUrl;
    }

    public String getLanravoGameUrl() {
        String serverUrl = getServerUrl();

        if (serverUrl.equals(LANRAVO_PRODUCTION_URL)) {
            try {
                URI uri = new URI(serverUrl);
                return uri.getScheme() + "://" + getGameId() + "." + uri.getHost();
            } catch (URISyntaxException e) {

                Timber.e("Could not parse " + serverUrl, e);

                return serverUrl;
            }
        } else if (serverUrl.equals(LANRAVO_STAGING_URL) || serverUrl.equals(LANRAVO_QA_URL)) {
            try {
                URI uri = new URI(serverUrl);
                return uri.getScheme() + "://" + getGameId() + ".ts." + uri.getHost();
            } catch (URISyntaxException e) {

                Timber.e("Could not parse " + serverUrl, e);

                return serverUrl;
            }
        } else {
            // sandbox and custom environment both have one url, so return it
            return serverUrl;
        }
    }

    /**
     * Matching uses contains() on the lower-cased host in a fixed order, so a custom host that
     * contains the production host is reported as Production; an unparsable URL is reported as
     * Custom.
     */
    public String getEnvironmentName() {

        try {
            String serverUrl = new URL(getServerUrl()).getHost().toLowerCase();
            if (serverUrl.contains(new URL(LANRAVO_PRODUCTION_URL).getHost().toLowerCase())) {
                return LANRAVO_PRODUCTION_NAME;
            } else if (serverUrl.contains(new URL(LANRAVO_SANDBOX_URL).getHost().toLowerCase())) {
                return LANRAVO_SANDBOX_NAME;
            } else if (serverUrl.contains(new URL(LANRAVO_STAGING_URL).getHost().toLowerCase())) {
                return LANRAVO_STAGING_NAME;
            } else if (serverUrl.contains(new URL(LANRAVO_QA_URL).getHost().toLowerCase())) {
                return LANRAVO_QA_NAME;
            } else {
                return LANRAVO_CUSTOM_NAME;
            }
        } catch(MalformedURLException e) {
            Timber.e("Could not determine environment name", e);
            return LANRAVO_CUSTOM_NAME;
        }
    }

    /**
     * Returns an empty string when the package lookup fails rather than null.
     */
    public String getApplicationVersion() {
        try {
            return context.getPackageManager()
                          .getPackageInfo(context.getPackageName(), 0)
                          .versionName;
        } catch (PackageManager.NameNotFoundException e) {

            return "";
        }
    }

    /**
     * Only the bare language code, such as "en", is returned, without a region.
     */
    public String getAcceptLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void setGameId(String gameId) {
        prefs.edit().putString(GAME_ID, gameId).apply();
    }

    /**
     * When isUnity() is true, the static game id wins and the stored override is never consulted.
     */
    public String getGameId() {
        String gameId = getMetadata(METADATA_GAME_ID);

        if (isUnity()) {
            return UNITY_GAME_ID;
        }

        // allow shell game to override gameId
        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            gameId = prefs.getString(GAME_ID, gameId);
        }
        return gameId;
    }

    public String getManifestGameId() {
        if (isUnity()) {
            return UNITY_GAME_ID;
        }
        return getMetadata(METADATA_GAME_ID);
    }

    public static void setUnityGameId(String gameId) {
        UNITY_GAME_ID = gameId;
    }

    public static void setUnityGameEnvironment(String environmentBool) {
        UNITY_GAME_ENVIRONMENT = Boolean.parseBoolean(environmentBool);
    }

    /**
     * A stored OTA version takes precedence unless it is null or empty, in which case the manifest
     * value is used.
     */
    public String getOTAVersion() {
        final String otaVersion = prefs.getString(OTA_VERSION, null);
        return (otaVersion == null || "".equals(otaVersion)) ?
                getMetadata(METADATA_OTA_VERSION) : otaVersion;
    }

    public String getManifestOTAVersion() {
        return getMetadata(METADATA_OTA_VERSION);
    }

    public Boolean isExitAllowed() {
        return Boolean.parseBoolean(getMetadata(METADATA_ALLOW_EXIT));
    }

    public Boolean isUnity() {
        return Boolean.parseBoolean(getMetadata(METADATA_IS_UNITY));
    }

    public Boolean checksDisabled() {
        return Boolean.parseBoolean(getMetadata(METADATA_DISABLE_CHECKS));
    }

    public String getGameActivityClassName() {
        return getMetadata(METADATA_GAME_ACTIVITY);
    }

    public String getGameActivityPackageName() {
        return context.getPackageName();
    }

    public String getExitActivityClassName() {
        return getMetadata(METADATA_EXIT_ACTIVITY);
    }

    /**
     * The meta-data entry is read as a resource id, and the string it points to is returned.
     */
    public String getSenderId() {
        return getReferencedMetadata(METADATA_GCM_SENDER_ID);
    }

    // Settings for Orientation
    public void setOrientation(String orientation) {
        prefs.edit().putString(ORIENTATION, orientation).apply();
    }

    public void sendPreviousOrientation(Integer previousActivityOrientation) {
        PREVIOUS_ORIENTATION = previousActivityOrientation;
    }

    /**
     * Starts from the shared previous orientation and, for test-app packages, lets a stored
     * ORIENTATION string override it.
     */
    public String getOrientation() {
        String orientation = LANRAVO_ORIENTATION_PORTRAIT;
        if (PREVIOUS_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = LANRAVO_ORIENTATION_LANDSCAPE;
        }

        if (context.getPackageName().startsWith(TEST_APP_PACKAGE_PREFIX)) {
            orientation = prefs.getString(ORIENTATION, orientation);
        }
        return orientation;
    }

    /**
     * Any orientation string other than portrait or landscape, compared case-insensitively, leaves
     * the activity's requested orientation untouched.
     */
    public void applyOrientation(Activity activity) {
        String orientation = getOrientation();

        if (LANRAVO_ORIENTATION_LANDSCAPE.equalsIgnoreCase(orientation)) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(orientation)) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isPortraitOrientation() {

        return LANRAVO_ORIENTATION_PORTRAIT.equalsIgnoreCase(getOrientation());
    }

    /**
     * Meta-data values are returned through String.valueOf, so a numeric or boolean entry comes
     * back as its text; both a missing entry and a failed lookup give null.
     */
    private String getMetadata(String name) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo.metaData == null) {
                return null;
            }

            Object metaDataValue = appInfo.metaData.get(name);
            return metaDataValue == null ? null : String.valueOf(metaDataValue);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Could not get metadata with name " + name);
            return null;
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and resolving that id throws, so the catch-all
     * turns a missing or non-resource entry into null.
     */
    private String getReferencedMetadata(String name) {

        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }

            return context.getString(appInfo.metaData.getInt(name));
        } catch (Exception e) {
            Timber.e(e, "Could not get metadata with name " + name);
            return null;
        }
    }

    /**
     * Read-modify-write: decodes the stored array (an empty array when absent), copies it into an
     * array one slot longer and stores the result with the new message last.
     */
    public void savePushMessage(PushMessage aPush) {

        String pushesJson = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] pushes = Lanravo.GSON.fromJson(pushesJson, PushMessage[].class);

        PushMessage[] newArray = new PushMessage[pushes.length + 1];
        System.arraycopy(pushes, 0, newArray, 0, pushes.length);
        newArray[pushes.length] = aPush;

        prefs.edit().putString(PUSH_MESSAGES, Lanravo.GSON.toJson(newArray)).apply();
    }

    /**
     * Consumes the queue: the stored messages are removed after reading, so a second call without
     * new pushes returns an empty array.
     */
    public PushMessage[] getPushMessages() {

        String pushesJson = prefs.getString(PUSH_MESSAGES, "[]");
        PushMessage[] messages = Lanravo.GSON.fromJson(pushesJson, PushMessage[].class);

        prefs.edit().remove(PUSH_MESSAGES).apply();

        return messages;
    }

    public void saveFriendInvitation(FriendInvitation friendInvitation) {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(FRIEND_INVITATION, Lanravo.GSON.toJson(friendInvitation)).apply();
        editor.apply();
    }

    public FriendInvitation getFriendInvitation() {
        String friendInvitation = prefs.getString(FRIEND_INVITATION, null);

        if (friendInvitation != null) {
            return Lanravo.GSON.fromJson(friendInvitation, FriendInvitation.class);
        }

        return null;
    }

    /**
     * A null state is ignored and leaves the stored flag as it was.
     */
    public void setPushEnabled(Boolean state) {
        //use this to show that push is enabled(when true) or disabled(when false)
        if (state != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PUSH_TOKEN_IS_SAVED, state).apply();
        }
    }

    /**
     * Defaults to true when no flag has been saved.
     */
    public Boolean isPushEnabled() {
        //returning true is just a flag for if the gcm token already exists
        return prefs.getBoolean(PUSH_TOKEN_IS_SAVED, true);
    }

    /**
     * The effective values are captured before the wipe, so manifest-derived server URL, game id
     * and orientation are written into prefs afterwards even if they were never stored there.
     */
    @SuppressLint("CommitPrefEdits")
    public void clearPrefs() {
        final String serverUrl = getServerUrl();
        final String gameId = getGameId();
        final String orientation = getOrientation();
        // Read from the settings map and restored below into that map, where
        // isVirtualCurrencyOnly() reads it.
        final boolean virtualCurrency = isVirtualCurrencyOnly();
        final Map<String, String> virtualCurrencySetting = new HashMap<>();
        virtualCurrencySetting.put(VIRTUAL_CURRENCY_ONLY, String.valueOf(virtualCurrency));


        // The clear and the following puts use separate editors; both are applied to memory in
        // order, so the restored values survive the clear.
        prefs.edit().clear().apply();

        // SETTINGS is rebuilt holding only the virtual-currency flag, so every other setting from
        // updateSettings is dropped.
        prefs.edit().putString(SERVER_URL, serverUrl)
             .putString(GAME_ID, gameId)
             .putString(ORIENTATION, orientation)
             .putString(SETTINGS, new Gson().toJson(virtualCurrencySetting))
             .apply();
    }

    public boolean isProductionEnvironment() {
        return LANRAVO_PRODUCTION_NAME.equals(getEnvironmentName());
    }

    public boolean isCustomEnvironment() {
        return LANRAVO_CUSTOM_NAME.equals(getEnvironmentName());
    }

    /**
     * Replaces the whole settings map rather than merging; with duplicate keys the last cell wins,
     * and the virtual-currency flag is kept only if a cell carries it.
     */
    public void updateSettings(SettingCell[] settingCells) {
        HashMap<String, String> settingMap = new HashMap<>();
        String key;
        String value;

        for (SettingCell settingCell : settingCells) {
            key = settingCell.getKey();
            value = settingCell.getValue();
            settingMap.put(key, value);
        }

        Gson gson = new Gson();
        prefs.edit().putString(SETTINGS, gson.toJson(settingMap)).apply();
    }

    /**
     * Defaults to "{}", so an empty map is returned when nothing has been stored.
     */
    public Map<String, String> getSettings() {
        String mapString = prefs.getString(SETTINGS, "{}");
        Type type = new TypeToken<HashMap<String, String>>() { }.getType();
        return new Gson().fromJson(mapString, type);
    }

    /**
     * Falls back to the GameSetting default when the key is absent from the stored map.
     */
    public String getSetting(GameSetting gameSetting) {
        String setting = getSettings().get(gameSetting.getKey());
        if (setting == null) {
            setting = gameSetting.getDefaultValue();
        }

        return setting;
    }

    public boolean getUseLocalJSServer() {
        return prefs.getBoolean(USE_LOCAL_JS_SERVER, false);
    }

    public void setUseLocalJSServer(boolean flag) {
        prefs.edit().putBoolean(USE_LOCAL_JS_SERVER, flag).apply();
    }

    public String getLocalJSServerIP() {
        // Defaults to a loopback address with port 8081 when nothing has been set.
        return prefs.getString(LOCAL_JS_SERVER_IP, "127.0.0.1:8081");
    }

    public void setLocalJSServerIP(String ip) {
        prefs.edit().putString(LOCAL_JS_SERVER_IP, ip).apply();
    }

    public void setLastKnownServerUrl(String serverUrl) {

        prefs.edit().putString(LAST_KNOWN_SERVER_URL, serverUrl).apply();
    }

    public String getLastKnownServerUrl() {

        return prefs.getString(LAST_KNOWN_SERVER_URL, null);
    }

    public void setLastKnownGameId(String gameId) {

        prefs.edit().putString(LAST_KNOWN_GAME_ID, gameId).apply();
    }

    public String getLastKnownGameId() {

        return prefs.getString(LAST_KNOWN_GAME_ID, null);
    }

    public String getLastKnownCodeVersion() {

        return prefs.getString(LAST_KNOWN_CODE_VERSION, null);
    }

    public void setLastKnownVersionCode(String codeVersion) {

        prefs.edit().putString(LAST_KNOWN_CODE_VERSION, codeVersion).apply();
    }

    /**
     * Reads the counter for the chosen currency kind and writes it back plus one; for example, a
     * count of 2 becomes 3.
     */
    public void addPlayAgain(boolean isZGame) {
        int currentPlayAgainNumber = getPlayAgainNumber(isZGame);
        setPlayAgainNumber(isZGame, ++currentPlayAgainNumber);
    }

    /**
     * Z games and cash games keep separate counters under different keys.
     */
    private void setPlayAgainNumber(boolean isZGame, int number) {
        prefs.edit().putInt(getCurrentPlayAgainKey(isZGame), number).apply();
    }

    private String getCurrentPlayAgainKey(boolean isZGame) {
        if (isZGame) {
            return PLAY_AGAIN_CURRENT_NUMBER_Z;
        } else {
            return PLAY_AGAIN_CURRENT_NUMBER_CASH;
        }
    }

    public void resetPlayAgain() {
        setPlayAgainNumber(true, 0);
        setPlayAgainNumber(false, 0);
    }

    public int getPlayAgainNumber(boolean isZGame) {
        return prefs.getInt(getCurrentPlayAgainKey(isZGame), 0);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the stored or default setting is not a whole
     * number.
     */
    public int getMaxPlayAgainNumber(boolean isZGame) {
        GameSetting maxSetting = isZGame ? GameSetting.VERSUS_MAX_PLAY_AGAIN_Z : GameSetting.VERSUS_MAX_PLAY_AGAIN_CASH;
        return Integer.valueOf(getSetting(maxSetting));
    }

    public long getGrantTime() {

        // Returns 0 when no grant timestamp is stored.
        return prefs.getLong(GRANT_TIMESTAMP, 0);
    }

    public void clearGrant() {

        prefs.edit().remove(OAUTH_GRANT).remove(GRANT_TIMESTAMP).apply();
    }

    /**
     * The grant and its timestamp are written in one editor, so they are applied together.
     */
    public void updateGrant(OAuthApi.Grant grant, long timestamp) {

        String json = Lanravo.GSON.toJson(grant);
        prefs.edit().putString(OAUTH_GRANT, json).putLong(GRANT_TIMESTAMP, timestamp).apply();
    }

    public void setMopubAdUnits(String adUnits) {

        prefs.edit().putString(MOPUB_UNITS, adUnits).apply();
    }

    public MoPubAdUnits[] getMopubAdUnits() {
        String s = prefs.getString(MOPUB_UNITS, "{}");
        Gson gson = new Gson();
        Type t = new TypeToken<Map<String, Object>>() { }.getType();
        Map<String, Object> json = gson.fromJson(s, t);

        return MoPubAdUnits.createFromMap(json);
    }

    /**
     * Entries are keyed by location, so two units with the same location keep only the last one.
     */
    public void updateMopubAdUnits(MoPubAdUnits[] adUnits) {
        HashMap<String, HashMap> mopubMap = new HashMap<>();

        for (MoPubAdUnits adUnit : adUnits) {
            mopubMap.put(adUnit.getLocation(), adUnit.getValue());
        }

        Gson gson = new Gson();
        prefs.edit().putString(MOPUB_UNITS, gson.toJson(mopubMap)).apply();
    }

    public OAuthApi.Grant getGrant() {
        String data = prefs.getString(OAUTH_GRANT, null);
        if (data != null) {
            return Lanravo.GSON.fromJson(data, OAuthApi.Grant.class);
        }
        return null;
    }

    /**
     * Synchronized on the instance; the grant is read before clearPrefs() and written back with
     * commit(), so it is on disk when the method returns. When no grant existed, an empty string
     * and 0 are written.
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized void clearPrefsExceptGrantInfo() {
        final String grantJson = prefs.getString(OAUTH_GRANT, "");
        final long grantTimeStamp = prefs.getLong(GRANT_TIMESTAMP, 0);

        clearPrefs(); // Guts everything

        prefs.edit()
             .putString(OAUTH_GRANT, grantJson)
             .putLong(GRANT_TIMESTAMP, grantTimeStamp)
             .commit();  // Put back grant info
    }

    /**
     * Writes a top-level key synchronously with commit(); this is separate from the JSON map used
     * by updateSettings and getSetting(GameSetting).
     */
    @SuppressLint("CommitPrefEdits")
    public void setSetting(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Reads a top-level key and defaults to an empty string, unlike getSetting(GameSetting), which
     * reads the SETTINGS map.
     */
    public String getSetting(String key) {
        return prefs.getString(key, "");
    }

    public boolean isGameTutorialViewed() {
        return prefs.getBoolean(IS_TUTORIAL_VIEWED, false);
    }

    public boolean isTournamentTutorialViewed(String tournamentId) {
        // The key is the tutorial key with the tournament id appended, so "t7" gives
        // "is_tutorial_viewedt7"; a null id appends "null".
        return prefs.getBoolean(IS_TUTORIAL_VIEWED + tournamentId, false);
    }

    public void setTournamentTutorialViewed(String tournamentId, boolean isViewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED + tournamentId, isViewed).apply();
    }

    public void setGameTutorialViewed(boolean viewed) {
        prefs.edit().putBoolean(IS_TUTORIAL_VIEWED, viewed).apply();
    }

    public boolean isVirtualCurrencyOnly() {
        // Reads the flag from the SETTINGS map, not from its own key; a missing entry parses as
        // false.
        return Boolean.valueOf(getSettings().get(VIRTUAL_CURRENCY_ONLY));
    }

    public boolean isSSOViewed() {
        return prefs.getBoolean(DID_VIEW_SSO, false);
    }

    public void setViewedSSO() {
        setViewedSSO(true);
    }

    public void setViewedSSO(boolean viewed) {
        prefs.edit().putBoolean(DID_VIEW_SSO, viewed).apply();
    }

    public boolean shouldForceSaveAccount() {
        return prefs.getBoolean(REQUIRE_SAVE_ACCOUNT, false);
    }

    public void setShouldForceSaveAccount(boolean shouldForce) {
        prefs.edit().putBoolean(REQUIRE_SAVE_ACCOUNT, shouldForce).apply();
    }
}
