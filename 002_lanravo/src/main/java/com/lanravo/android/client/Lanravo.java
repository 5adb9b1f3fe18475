package com.lanravo.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.lanravo.AbortGameResult;
import com.lanravo.AntiCheatModules;
import com.lanravo.CurrentTournament;
import com.lanravo.GameModule;
import com.lanravo.GcmHelper;
import com.lanravo.GcmManifestValidator;
import com.lanravo.ManifestValidator;
import com.lanravo.RandomProvider;
import com.lanravo.ReportGameResult;
import com.lanravo.LanravoConfig;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoIntegration;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.ui.FirstUseIntroActivity;
import com.lanravo.android.client.ui.TournamentResultsActivity;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * Main API for interacting with Lanravo.
 */
public final class Lanravo {
    /**
     * One shared instance serves every static method. Its flags record which integration calls
     * have happened, so later calls can log out-of-order or missing ones.
     */
    private static LanravoIntegration integration = new LanravoIntegration();

    /**
     * Callback that receives whether Lanravo is enabled.
     */
    public interface OnLanravoEnabled {
        /**
         * Called with the Lanravo enabled state.
         *
         * @param enabled <code>true</code> if Lanravo is enabled, <code>false</code> otherwise.
         */
        void isLanravoEnabled(boolean enabled);
    }

    // Lanravo release version
    public static final String RELEASE = "1.2.1";

    // Zero-padded Lanravo version string
    public static final String VERSION_2 = "01.02.02";

    // identifier for this version
    public static final String ID = RELEASE;

    public static boolean IS_UNITY = false;

    // Sender ID used for GCM registration
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Initializes Lanravo. Call this when your game is launched.
     *
     * @param activity The launching activity.
     */
    public static void init(Activity activity) {
        // Each entry point calls initialize before logging or touching flags. getRandom and random
        // are the exceptions.
        integration.initialize(activity);
        integration.logDebug("init() called");
        integration.integrationFlags.initCalled = true;
        LanravoClientService.connect(activity, new Analytics());
    }

    /**
     * <p>Registers {@link #GCM_SENDER_ID} for Google Cloud Messaging (GCM) and marks GCM as
     * registered. Do not use GCMRegistrar yourself when calling this; use this method or
     * {@link #setGCMRegistered(Context)}.</p>
     */
    public static void registerGCM(Context context) {
        integration.initialize(context);
        integration.logDebug("registerGCM() called  {note: you should not be using GCMRegistrar yourself}");
        // registerGCM and setGCMRegistered are meant as alternatives. Calling the other one first
        // only logs an error, and this call still goes ahead.
        if (integration.integrationFlags.gcmRegisteredSet) {
            integration.logError("onRegisterGCM() ERROR: already called onSetGCMRegistered()!");
        }
        integration.integrationFlags.gcmRegistered = true;

        GcmHelper.setBackoff(context, 3000);
        GcmHelper.register(context, new String[] {GCM_SENDER_ID});
        setGCMRegistered(context);
    }

    /**
     * <p>Marks GCM as registered. Call this after registering <code>Lanravo.GCM_SENDER_ID</code>
     * yourself.</p>
     */
    public static void setGCMRegistered(Context context) {
        integration.initialize(context);
        integration.logDebug("setGCMRegistered() called  {note: you should have registered Lanravo.GCM_SENDER_ID yourself}");
        if (integration.integrationFlags.gcmRegistered) {
            integration.logError("setGCMRegistered() ERROR: already called onRegisterGCM()!");
        }
        integration.integrationFlags.gcmRegisteredSet = true;

        LanravoPreferences prefs = LanravoPreferences.getInstance(context);
        // Persisted so that isGCMRegistered survives restarts. It reads false until this has run
        // once.
        prefs.putBoolean("GCM_REGISTERED", true);
    }

    /**
     * <p>Returns whether GCM has been marked as registered.</p>
     */
    public static boolean isGCMRegistered(Context context) {
        integration.initialize(context);

        LanravoPreferences prefs = LanravoPreferences.getInstance(context);
        return prefs.getBoolean("GCM_REGISTERED", false);
    }

    /**
     * <p><b>replace</b> your logic where you use {@link java.util.Random} with this method.</p>
     *
     * <p><b>you <i>must</i> use this wrapper</b> instead of creating Java Random class directly!</p>
     *
     * @return the Random Number Generator to use.
     */
    public static Random getRandom() {
        integration.logDebug("getRandom() called");
        // reportFinalScore logs an error unless this flag or randomCalled is set.
        integration.integrationFlags.getRandomCalled = true;

        return RandomProvider.getRandom();
    }

    /**
     * <p>shortcut to <code>getRandom().nextDouble()</code></p>
     *
     * @return a random double.
     */
    public static double random() {
        integration.logDebug("random() called");
        integration.integrationFlags.randomCalled = true;

        // Delegates to getRandom, so a call here sets both random flags.
        return getRandom().nextDouble();
    }

    /**
     * Checks if a user has Lanravo enabled.
     *
     * @param context A context Lanravo should use.
     * @return true if the user has Lanravo enabled, false otherwise.
     */
    public static boolean isLanravoEnabled(Context context) {
        return isLanravoEnabled(context, null);
    }

    /**
     * Checks if a user has Lanravo enabled.
     *
     * @param context  A context Lanravo should use.
     * @param callback The callback to call when Lanravo is enabled information is returned.
     * @return true if the user has Lanravo enabled, false otherwise.
     */
    public static boolean isLanravoEnabled(Context context, OnLanravoEnabled callback) {
        integration.initialize(context);

        // The callback is handed to the service connection. The return value below does not wait
        // for it and comes from the "LANRAVO_ENABLED" preference, falling back to the config
        // default when that preference is unset.
        LanravoClientService.connect(context, new AuthStore(callback, context));
        LanravoContext c = new LanravoContext(context.getApplicationContext());
        boolean defaultEnabled = c.getConfig().isLanravoEnabled();
        boolean enabled = LanravoPreferences.getInstance(context).getBoolean(
                "LANRAVO_ENABLED", defaultEnabled);

        Analytics.logDebug("LANRAVO", String.format("Lanravo enabled: %b", enabled));
        integration.logDebug("isLanravoEnabled(): " + enabled);

        return enabled;
    }

    /**
     * <p>launch into Lanravo (replace logic where you would normally launch into Lanravo)</p>
     *
     * @param context The current Context.
     */
    public static void startLanravoActivity(Context context) {
        integration.initialize(context);
        integration.logDebug("startLanravoActivity() called: launching into Lanravo");
        // A missing init() call is only logged; the launch continues regardless.
        if (!integration.integrationFlags.initCalled) {
            integration.logError("ERROR: init() was not called! Call init() when your game is launched.");
        }
        integration.integrationFlags.startLanravoActivityCalled = true;

        Analytics.logDebug("LANRAVO", "Launching into Lanravo.");

        Analytics.startCrashReporting();

        // The launch always opens FirstUseIntroActivity, whatever state the user is in.
        Intent intent = new Intent(context, FirstUseIntroActivity.class);
        context.startActivity(intent);
    }

    /**
     * Submits a score report on a background thread.
     *
     * @param context     Your application's context
     * @param data        Game specific data
     * @param playerScore Player's current score
     */
    public static void reportStats(
            Context context, final int playerScore, final HashMap<String, Object> data) {
        LanravoContext lanravoContext = new LanravoContext(context);
        final String gameId = lanravoContext.getConfig().getGameId();
        final String secret = lanravoContext.getConfig().getGameSecret();
        final String deviceId = lanravoContext.getDeviceId();
        LanravoUser user = (LanravoUser) Analytics.loadObject(context, "CURRENT_USER");

        // userId stays null when no CURRENT_USER object has been stored.
        final String userId = user != null ? user.userId : null;
        // A LOCAL build sends the stats to its own configured server.
        final LanravoConfig config = lanravoContext.getConfig();
        final String statsUrl = (config.getEnvironment() == LanravoConfig.Environment.LOCAL)
                ? config.getHttpProtocol() + "://" + config.getHttpHost() + ":" + config.getHttpPort() + "/scorereport/submit"
                : "https://scores.example/scorereport/submit";

        // Network I/O runs on its own thread because Android rejects it on the main thread.
        // reportStats returns at once, and the caller never learns the outcome.
        new Thread(
                new Runnable() {
                    public void run() {
                        Log.i("LanravoStats", "Submitting score to lanravo");

                        try {
                            // disable HTTP keep-alive
                            System.setProperty("http.keepAlive", "false");

                            Map<String, Object> params = new HashMap<String, Object>();
                            if (data != null) {
                                params.putAll(data);
                            }

                            // These fixed keys are put after putAll, so they override any entries
                            // in data with the same name: gameId, timestamp, authCode, deviceId,
                            // userId and score.
                            params.put("gameId", String.valueOf(gameId));

                            Calendar c = Calendar.getInstance();
                            // Whole seconds, truncated rather than rounded: 1999 ms becomes 1. The
                            // same ts value is both sent and signed, so it must be computed only
                            // once.
                            long ts = c.getTimeInMillis() / 1000;
                            params.put("timestamp", String.valueOf(ts));

                            Mac mac = Mac.getInstance("HmacSHA1");

                            // sign the timestamp with the game secret
                            SecretKeySpec sks = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
                            mac.init(sks);
                            byte[] tsBytes = String.valueOf(ts).getBytes();
                            // The auth code is an HMAC-SHA1 over the decimal seconds string alone,
                            // keyed by the game secret. A ts of 42 signs the two bytes "42". The
                            // score and the other fields are not covered by it.
                            byte[] authBytes = mac.doFinal(tsBytes);
                            String authCode = Base64.encodeToString(authBytes, Base64.NO_WRAP);

                            params.put("authCode", authCode);
                            params.put("deviceId", deviceId);
                            params.put("userId", userId);
                            params.put("score", String.valueOf(playerScore));

                            // Construct data
                            StringBuilder sb = new StringBuilder();
                            // HashMap iteration order is unspecified, so the field order in the
                            // body can vary between calls. The server must not depend on it.
                            for (Map.Entry<String, Object> entry : params.entrySet()) {
                                if (sb.length() > 0) {
                                    sb.append("&");
                                }
                                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                                sb.append("=");
                                // A null value, such as userId when no user is stored, is sent as
                                // the key with an empty value, as in "userId=&score=10".
                                if (entry.getValue() != null) {
                                    sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                                }
                            }
                            String content = sb.toString();

                            URL url = new URL(statsUrl);

                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            conn.setDoOutput(true);

                            // Write content
                            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                            writer.write(content);
                            writer.flush();

                            // Read response
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(conn.getInputStream()));

                            // Close connections
                            writer.close();
                            reader.close();
                        } catch (Exception e) {
                            // Every failure, including signing and encoding errors, is only
                            // logged. There is no retry.
                            Log.i("LanravoStats", "Score not received: " + e.getMessage());
                            return;
                        }

                        Log.i("LanravoStats", "Successful submission to lanravo.");
                    }
                })
                .start();
    }

    /**
     * Report the last metrics and end the current match.
     *
     * @param metrics The game metrics to be reported back to Lanravo. Should include the key "score".
     */
    public static void reportFinalScore(final Context context, final HashMap<String, Object> metrics) {
        integration.initialize(context);
        // These prerequisite checks only log. The report continues either way.
        if (!integration.integrationFlags.getRandomCalled && !integration.integrationFlags.randomCalled) {
            integration.logError("ERROR: reportFinalScore() but Lanravo random() or getRandom() never used!");
        }
        if (!integration.integrationFlags.onResumeCalled) {
            integration.logError("ERROR: reportFinalScore() but onResume() not called!");
        }
        integration.logDebug("reportFinalScore() called");
        // Cleared first so that a missing "score" key leaves it null instead of carrying the
        // previous value.
        integration.metrics.scoreMetric = null;
        if (metrics == null) {
            integration.logError("reportFinalScore() ERROR: metrics was null! did you supply metrics?");
        }
        if (!metrics.containsKey("score")) {
            integration.logError("reportFinalScore() ERROR: metrics did not contain \"score\" key!");
        } else {
            integration.logDebug("reportFinalScore(): score=" + metrics.get("score"));
            // Stored as a string so that any value type is accepted. An Integer 120 is stored as
            // "120".
            integration.metrics.scoreMetric = metrics.get("score").toString();
        }
        // Set before the audit below so that the audit sees this call.
        integration.integrationFlags.reportFinalScoreCalled = true;
        // Verify the integration calls
        LanravoIntegration.Audit.audit(integration.new Audit((byte) 0));

        Analytics.startCrashReporting();

        LanravoClientService.connect(
                context,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                context, "CURRENT_TOURNAMENT");
                        // Without a stored tournament, nothing is posted and only errors are
                        // logged.
                        if (currentTournament != null) {
                            // Report last score
                            ReportGameResult reportGameResult = new ReportGameResult(
                                    lanravoContext, context, ntm, metrics, currentTournament);
                            lanravoContext.getEventDispatcher().post(reportGameResult);
                            // Modules are finished only after the result event has been posted.
                            lanravoContext.getAntiCheatModules().finishModules();
                        } else {
                            integration.logError("reportFinalScore() ERROR: current tournament was null");
                            Analytics.logError("LANRAVO", "Current tournament was null.");
                        }
                    }
                });
    }

    /**
     * Report current metrics but stay in a match.
     *
     * @param metrics Your games current metrics. Should include the key "score".
     */
    public static void reportScore(final Context context, final HashMap<String, Object> metrics) {
        integration.initialize(context);
        integration.logDebug("reportScore() called");
        if (!integration.integrationFlags.onResumeCalled) {
            integration.logError("ERROR: reportFinalScore() but onResume() not called!");
        }

        Analytics.startCrashReporting();

        LanravoClientService.connect(
                context,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                context, "CURRENT_TOURNAMENT");
                        if (currentTournament != null) {
                            // Metrics are stored only while a tournament exists; otherwise they
                            // are dropped without a log.
                            lanravoContext.getDeprecatedData().put("CURRENT_SCORE", metrics);
                        }
                    }
                });

        Analytics.flush();
    }

    /**
     * Abort the current game run and return to Lanravo.
     *
     * @param activity The current activity.
     */
    public static void abortGame(final Activity activity) {
        abortGame(activity, true);
    }

    /**
     * Abort the current game run.
     *
     * @param activity       The current activity.
     * @param returnToLanravo If true {@link TournamentResultsActivity} will be started.
     */
    public static void abortGame(final Activity activity, final boolean returnToLanravo) {
        integration.initialize(activity);
        integration.logDebug("abortGame() called");
        if (!returnToLanravo) {
            // The warning is shown only in non-production builds.
            if (!integration.production) {
                Log.w("Lanravo Integration", "abortGame(): returnToLanravo=false  (make sure you want to do this)");
            }
        }
        integration.integrationFlags.abortGameCalled = true;
        // Verify the integration calls
        LanravoIntegration.Audit.audit(integration.new Audit((byte) 0));

        // Crash reporting starts only when returning to Lanravo.
        if (returnToLanravo) {
            Analytics.startCrashReporting();
        }

        LanravoClientService.connect(
                activity,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                activity, "CURRENT_TOURNAMENT");
                        // With no stored tournament, abort does nothing further and logs nothing,
                        // unlike reportFinalScore.
                        if (currentTournament != null) {
                            // The results screen is started before the abort result is posted.
                            if (returnToLanravo) {
                                Intent intent = new Intent(activity, TournamentResultsActivity.class);
                                intent.putExtra("tournamentId", currentTournament.tournamentId);
                                activity.startActivity(intent);
                            }

                            AbortGameResult abortGameResult =
                                    new AbortGameResult(lanravoContext, ntm, currentTournament);
                            lanravoContext.getEventDispatcher().post(abortGameResult);
                            lanravoContext.getAntiCheatModules().finishModules();
                        }
                    }
                });
    }

    /**
     * Starts the Lanravo Client service and resumes the anticheat modules. Must be called from your
     * top-level activity's onResume() method.
     *
     * @param activity The resumed activity.
     */
    public static void onResume(final Activity activity) {
        integration.initialize(activity);
        integration.logDebug("onResume() called");
        integration.integrationFlags.onResumeCalled = true;

        // Only onResume starts the service explicitly; the other entry points just connect to it.
        activity.startService(new Intent(activity, LanravoClientService.class));

        LanravoClientService.connect(
                activity,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                activity, "CURRENT_TOURNAMENT");
                        if (currentTournament != null) {
                            AntiCheatModules antiCheatModules = lanravoContext.getAntiCheatModules();
                            // Modules receive the entry id as its decimal string. onPause passes
                            // the same form, so start and stop calls match.
                            String entryId = String.valueOf(currentTournament.entryId);
                            Analytics.logDebug("LANRAVO", "Resuming/starting anticheat modules.");
                            for (String name : antiCheatModules.modules.keySet()) {
                                GameModule module = antiCheatModules.modules.get(name);
                                // Only enabled modules are started. onPause stops the same enabled
                                // set.
                                if (module.isEnabled()) {
                                    Analytics.logDebug("LANRAVO", "Starting " + name);
                                    module.onActivityStarted(activity, entryId);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Pause Lanravo and its anticheat modules. Should be called from the top activity's onPause
     * method.
     */
    public static void onPause(final Activity activity) {
        integration.initialize(activity);
        integration.logDebug("onPause() called");
        integration.integrationFlags.onPauseCalled = true;

        LanravoClientService.connect(
                activity,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                activity, "CURRENT_TOURNAMENT");
                        if (currentTournament != null) {
                            AntiCheatModules antiCheatModules = lanravoContext.getAntiCheatModules();
                            String entryId = String.valueOf(currentTournament.entryId);
                            Analytics.logDebug("LANRAVO", "Pausing anticheat modules.");
                            for (String name : antiCheatModules.modules.keySet()) {
                                GameModule module = antiCheatModules.modules.get(name);
                                if (module.isEnabled()) {
                                    Analytics.logDebug("LANRAVO", "Pausing " + name);
                                    // This mirrors onResume: the same modules, the same entryId
                                    // string, with onActivityStopped in place of
                                    // onActivityStarted.
                                    module.onActivityStopped(activity, entryId);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Report publisher specific data for the current tournament.
     *
     * @param activity        Any activity.
     * @param definedValueMap Custom keys and values to report.
     */
    public static void reportPublisherDefinedValues(
            final Activity activity, final HashMap<String, Object> definedValueMap) {
        integration.initialize(activity);
        integration.logDebug("reportPublisherDefinedValues() called");

        LanravoClientService.connect(
                activity,
                new LanravoClientService.ClientCallback() {
                    @Override
                    public void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager ntm) {
                        CurrentTournament currentTournament = (CurrentTournament) Analytics.loadObject(
                                activity, "CURRENT_TOURNAMENT");
                        if (currentTournament != null) {
                            // Values are stored only while a tournament exists; otherwise they are
                            // dropped without a log.
                            lanravoContext.getDeprecatedData()
                                    .put("PUBLISHER_DEFINED_VALUES", definedValueMap);
                        }
                    }
                });
    }

    /**
     * <p>Test Utility Method - Only enable when you need to check if your manifest is properly
     * formatted for Lanravo.</p>
     *
     * @param c context of the manifest
     */
    public static void checkBaseManifest(Context c) {
        ManifestValidator.validate(c);
    }

    /**
     * <p>Test Utility Method - Only enable when you need to check if your manifest is properly
     * formatted for Lanravo.</p>
     *
     * @param c context of the manifest
     */
    public static void checkGCMManifest(Context c) {
        GcmManifestValidator.validate(c);
    }

    /**
     * <p>Internal Use Only</p>
     *
     * <p>sends a message to Unity on Android Devices</p>
     */
    public static void sendLanravoUnityMessage(String gameObjectName, String message) {
        // Needs the Unity player classes at runtime. It invokes receiveLanravoMessage on the
        // GameObject with the given name.
        com.unity3d.player.UnityPlayer.UnitySendMessage(
                gameObjectName, "receiveLanravoMessage", message);
    }

    /**
     * <p>Internal Use Only</p>
     *
     * <p>call this during instantiation if this is a Unity game</p>
     */
    public static void setUnityPlayerVersion(String version) {
        // IS_UNITY is set only here and is never cleared.
        IS_UNITY = true;
        LanravoUnityPlayerActivity.setUnityVersion(version);
    }

    public static LanravoIntegration getIntegration() {
        return integration;
    }
}
