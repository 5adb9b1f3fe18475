package com.lanravo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.NoNetworkActivity;
import com.lanravo.activity.RootedDeviceDetected;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.local.LocalNotificationReceiver;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.AppUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.NetworkStateListener;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static entry point for the host game; all state lives in static fields, so calls from any
 * activity share one current match and one heartbeat throttle.
 */
public class Lanravo {

	public final static Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	public static boolean calledStartMatch;
	public static final String TAG = "LANRAVO";

    public static final int START_LANRAVO_CODE = 2455;

    public static final String SKZ_PUBLISHER_ANALYTICS_EVENT = "PUBLISHER_METADATA";

	private static final String METADATA_SERVER_URL = ".server_url";

    static {
        // Runs once on class load, before any public method, so the database helper knows these
        // model classes and logging is ready for every later call.
        LanravoDBHelper.register(Match.class, Player.class);

		Timber.uprootAll();
		Timber.plant(new Timber.DebugTree());
		Timber.d("Logging Enabled...");
    }

	public static boolean mIsLanravoActivityInForeground;
	private static HeartbeatPreferences heartbeatPreferences;

	/**
	 * Not meant to be instantiated; all members are static.
	 */
	Lanravo() {
		// Throws so no instance can exist, even from inside the package.
		throw new RuntimeException("Lanravo is intended to be used statically");
	}

	/**
	 * Launch Lanravo - should be started at the onCreate of a Home Activity/GameLauncher/Etc.
	 *
	 * @param activity The activity from which Lanravo is getting launched
	 */
	public static void launch(final Activity activity) {
		// Set before the UI-thread work is posted, so the flag is true as soon as launch returns.
		mIsLanravoActivityInForeground = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
            cancelUnfinishedGameNotification(activity);

				// Without a connection the offline screen is shown with a callback that calls
				// launch again, and nothing below runs.
				if(!NetworkStateListener.isNetworkConnected(activity.getApplicationContext())) {
					Intent intent = new Intent(activity, NoNetworkActivity.class);
					Bundle activityBundle = new Bundle();
					activityBundle.putBinder(NoNetworkActivity.RELAUNCH_LANRAVO, new NetworkStateListener.NetworkStateRunnable() {
						@Override
						public void run() {
							launch(activity);
						}
					});
					intent.putExtra(NoNetworkActivity.RELAUNCH_LANRAVO, activityBundle);
					activity.startActivity(intent);
					return;
				}

				Class launch = HomeActivity.class;

				// Acquire startup errors
            ArrayList<String> errors = AppUtils.checkVariables(activity);
            boolean emulated = AppUtils.isEmulator();

				// Do not check for app code version or environment if we encounter variable errors
				if (errors.size() == 0) {
					// Check environment (check env against incoming Lanravo client version)
					AppUtils.checkEnvironment(activity);
					AppUtils.checkAppCodeVersion(activity);
				}

				// Prepare preferences
				LanravoPreferences prefGlobal = LanravoPreferences.instance(activity);
				LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity);

				// The welcome screen is used on a first launch before the intro was seen, or
				// whenever no grant is stored.
				if ((!userPrefs.hasSeenFTUE() && userPrefs.isFirstLaunch()) || prefGlobal.getGrant() == null) {
					launch = WelcomeActivity.class;
				}

            // Checked last so a rooted device overrides both the home and welcome choices.
            if (isDeviceRooted()) {
                Log.w("Root", "Show root activity");
                launch = RootedDeviceDetected.class;
            }

				// Finish updating preferences after comparisons are made
				prefGlobal.setLastKnownServerUrl(prefGlobal.getServerUrl());
				prefGlobal.setLastKnownGameId(prefGlobal.getGameId());
				prefGlobal.setLastKnownVersionCode(BuildConfig.VERSION_NAME);

				Intent i = new Intent(activity, launch);
				if (errors.size() > 0) {
					i.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, errors);
				}
				if (emulated) {
					i.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
				}
            // Result code START_LANRAVO_CODE lets the host tell this flow's result apart from its
            // own requests.
            activity.startActivityForResult(i, START_LANRAVO_CODE);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
      });
      // Runs on the calling thread, possibly before the posted Runnable.
      int activityOrientation = activity.getResources().getConfiguration().orientation;
      LanravoPreferences.instance(activity).sendPreviousOrientation(activityOrientation);
	}

    /**
     * This is called when a player has forfeited a match
     * @param activity The activity from which Lanravo is getting launched
     */
    public static void abortMatch(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              ReplayUtil.stopReplay();

              Intent i = new Intent(activity, HomeActivity.class);
              // Type 321 marks a forfeit; reportScore uses 123 for a finished score.
              i.putExtra(HomeActivity.PLOW_TYPE, HomeActivity.CANCEL_MATCH);

              i.putExtra(HomeActivity.PLOW_MATCH, LanravoContext.getCurrentMatch());
              activity.startActivityForResult(i, START_LANRAVO_CODE);
              activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

              LanravoPreferences preference = LanravoPreferences.instance(activity);
              // For Unity the match is kept, so the current match and heartbeat state stay in
              // place after this call.
              if (!preference.isUnity())
                  finalizeMatch();
          }
      });
      int activityOrientation = activity.getResources().getConfiguration().orientation;
      LanravoPreferences.instance().sendPreviousOrientation(activityOrientation);
    }

	private static void cancelUnfinishedGameNotification(Activity activity) {
		// Cancel the pending local notification that reminds the player of an unfinished match
		Intent intent = new Intent(activity, LocalNotificationReceiver.class);
		// The request code and flags 0 must match the PendingIntent that scheduled the reminder, or
		// cancel finds nothing to remove.
		PendingIntent pIntent = PendingIntent.getBroadcast(activity, LocalNotificationService.LOCAL_ALARM, intent, 0);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
	}

	/**
	 * Report your score
	 *
	 * @param activity The parent activity that launched Lanravo
	 * @param score The score the player achieved
	 */
	public static void reportScore(final Activity activity, final BigDecimal score) {
		// Offline, the score is held in a callback that calls reportScore again once the network
		// returns, so nothing is lost or sent twice here.
		if(!NetworkStateListener.isNetworkConnected(activity.getApplicationContext())) {
			Intent intent = new Intent(activity, NoNetworkActivity.class);
			Bundle activityBundle = new Bundle();
			activityBundle.putBinder(NoNetworkActivity.RELAUNCH_LANRAVO, new NetworkStateListener.NetworkStateRunnable() {
				@Override
				public void run() {
					reportScore(activity, score);
				}
			});
			intent.putExtra(NoNetworkActivity.RELAUNCH_LANRAVO, activityBundle);
			activity.startActivity(intent);
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                ReplayUtil.stopReplay();

				Intent i = new Intent(activity, HomeActivity.class);
				// Lets the receiving activity unmarshal the Match extra with the class loader that
				// defines it.
				i.setExtrasClassLoader(Match.class.getClassLoader());
				i.putExtra(HomeActivity.PLOW_TYPE, HomeActivity.SUBMIT_SCORE);
				// Sent as a string so the BigDecimal keeps its exact digits.
				i.putExtra(HomeActivity.SCORE, score.toString());
				i.putExtra(HomeActivity.PLOW_MATCH, LanravoContext.getCurrentMatch());
				activity.startActivityForResult(i, START_LANRAVO_CODE);

                LanravoPreferences preference = LanravoPreferences.instance(activity);
                // The match is read into the intent before being cleared, so clearing here does
                // not affect the screen being opened.
                if (!preference.isUnity())
                    finalizeMatch();
                cancelUnfinishedGameNotification(activity);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        int activityOrientation = activity.getResources().getConfiguration().orientation;
        LanravoPreferences.instance().sendPreviousOrientation(activityOrientation);
    }

    /**
     * Set the game id (Unity only)
     * @param gameId
     */
    public static void setUnityGameId(Activity activity, String gameId) {
        LanravoPreferences prefSettings = LanravoPreferences.instance(activity);

        Log.d("UNITY - ", gameId);

        prefSettings.setUnityGameId(gameId);
    }

    public static void setUnityGameEnvironment(Activity activity, String environmentString) {
        LanravoPreferences prefSettings = LanravoPreferences.instance(activity);

        Log.d("UNITY - ", environmentString);

        prefSettings.setUnityGameEnvironment(environmentString);
    }

    /**
     * Returns if a match is currently in progress
     * @return
     */
    public static boolean isMatchInProgress() {
        return (LanravoContext.getCurrentMatch() != null);
	}

	/**
	 * Returns the random for a given match.
	 *
	 * @return the Random object corresponding to a given match.
	 */
	public static LanravoRandom getRandom() {
		// One random source per current match, so both players of a match can draw the same
		// sequence.
		return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
	}

	/**
	 * Register push token so Lanravo SDK can send realtime state changes and notifications to players
	 *
	 * @param pushToken The push token in hex string format
	 */
	public static void registerPushToken(Context context, String pushToken) {
		PushRegistrationService.register(context, pushToken);
	}

	/**
	 * Send player's current score to the Lanravo backend. This is used for spectating.
	 *
	 * @param score Player's current score (overrides any previous scores)
	 */
	public static void updatePlayersCurrentScore(Activity activity, BigDecimal score) {
		// create the heartbeatPreferences object, if necessary
		if (heartbeatPreferences == null) {
			heartbeatPreferences = new HeartbeatPreferences(activity);
		}

		// should we even try to record the event,
		// otherwise, we might try to record the score over and over
		if (!heartbeatPreferences.enabled) {
			return;
		}

		long now = new Date().getTime();
		// Throttled: with a 5 second interval, a call at 12000 ms after one sent at 8000 ms is
		// skipped, and one at 13000 ms is sent.
		if (heartbeatPreferences.shouldSendHeartbeat(now)) {
			ApiClient apiClient = ApiClient.getInstance(activity);
			UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
			heartbeatScore.score = score;
			heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();

			LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
			// Notice that we don't listen for callback because we don't want the
			// performance cost and we just fire and forget
			apiClient.user().createHeartbeatScore(userPreferences.getUser().getId(), LanravoContext.getCurrentMatch().getId(),
					LanravoContext.getCurrentMatch().getPlayerByUser(userPreferences.getUser()).getId(),
					heartbeatScore, new Callback<Heartbeat>() {
						@Override
						public void success(Heartbeat heartbeat, Response response) {
						}

						@Override
						public void failure(RetrofitError error) {
						}
					});

			// save the timestamp of the last sent heartbeat
			heartbeatPreferences.heartbeatTimestamp = now;
		}
	}

    /**
     * Retrieves the current match's rules.
     */
    public static Map<String, String> getMatchRules() {
        Map<String, String> rulesMap = new HashMap<String, String>();

        // A current match is required; duplicate rule names keep the last value.
        for (Tournament.Rule rule : LanravoContext.getCurrentMatch().getRules()) {
            rulesMap.put(rule.getName(), rule.getValue());
        }

        return rulesMap;
    }
    /**
   * Sending custom events to Lanravo.
   * Only entries with String keys and String values are sent, at most 10 of them.
   */
    public static void addMetadataForMatchInProgress(Map<?, ?> metaData, boolean matchInProgress)
    {
        Map<String, String> originalMetadata = new HashMap<>();

        // Only a HashMap is accepted; other Map types, including a TreeMap, are ignored and
        // nothing is tracked.
        if(metaData != null && metaData instanceof HashMap){
            for(Object metadata : metaData.entrySet()){
                Map.Entry entry = (Map.Entry) metadata;
                Object key = entry.getKey();
                Object value = entry.getValue();

                if(key instanceof String && value instanceof String){
                    // At most 10 entries are kept; which ten depends on HashMap iteration order,
                    // not insertion order.
                    if(originalMetadata.size() < 10)
                        originalMetadata.put((String) key, (String) value);
                }
            }

            CognitoTrackManager.instance(null).trackEvent(Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT, originalMetadata, null);
        }
    }
    /**
     * Each JSON value is read as a string; invalid JSON throws JSONException to the caller.
     */
    public static void addMetadataForUnityMatchInProgress(String metadataJson, boolean matchInProgress) throws JSONException
    {
        HashMap<String, String> metaDataComposite = new HashMap<>();
        JSONObject metaDataJsonObject = new JSONObject(metadataJson);
        Iterator<?> keys = metaDataJsonObject.keys();
        while( keys.hasNext() ) {
            String key = (String)keys.next();
            String value = metaDataJsonObject.getString(key);
            metaDataComposite.put(key, value);
        }
        Lanravo.addMetadataForMatchInProgress(metaDataComposite, matchInProgress);
    }
    /**
     * Obtain the version of the SDK
     */
    public static String SDKVersionShort() {
        return BuildConfig.VERSION_NAME;
    }

	/**
	 * Obtain the display name of the current logged in user
	 *
	 * @return
	 */
	public static String currentUserDisplayName(Activity activity) {
		LanravoUserPreferences userPref = LanravoUserPreferences.instance(activity.getApplicationContext());
		User user = userPref.getUser();
		// An empty string, not null, when no user is logged in.
		return user == null? "" : user.getUsername();
	}

	public static Player player(Activity activity) {
		// Returns null when the user has no player in the current match; throws when there is no
		// current match.
		return LanravoContext.getCurrentMatch().getPlayerByUser(LanravoUserPreferences.instance(activity).getUser());
	}

	public static LanravoPlayer getPlayerDetails(Activity activity) {
		return new LanravoPlayer(LanravoUserPreferences.instance(activity).getUser());
	}

	private static String getMetadata(String key, Activity activity) {
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle == null) {
				return null;
			}
			Object value = bundle.get(key);
			// Any metadata value type is returned as its string form, so a boolean true becomes
			// "true".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e(e,"Could not get metadata with name " + key);
		}
		return null;
	}

	private static String getServerUrl(Activity activity) {
		LanravoPreferences preferences = LanravoPreferences.instance(activity);
		String serverUrl = preferences.getServerUrl();
		// A null or empty stored URL falls back to a default picked by the lanravo_production
		// manifest flag; a missing flag parses as false, giving the sandbox URL.
		if (serverUrl == null || "".equals(serverUrl)) {
			boolean isProd = Boolean.parseBoolean(getMetadata("lanravo_production",activity));
			serverUrl = isProd ? "https://live.gameplatform.example" : "https://sandbox.gameplatform.example";
		}
		return serverUrl;
	}

	private static boolean shouldBlockDevice(Activity activity) {
		return getServerUrl(activity).equals("https://live.gameplatform.example");
	}

	/**
	 * Cleans up variables to prepare for a new match!
	 */
	private static void finalizeMatch() {
		LanravoContext.clearCurrentMatch();
		calledStartMatch = false;

		heartbeatPreferences = null;
	}

	private static class HeartbeatPreferences {
		boolean enabled;
		Integer heartbeatSeconds;
		long heartbeatTimestamp;
		String heartbeatStatus;

		HeartbeatPreferences(Activity activity) {
			LanravoPreferences preferences = LanravoPreferences.instance(activity);
			heartbeatStatus = preferences.getSetting(GameSetting.HEARTBEAT_STATUS);
			// Heartbeats are on unless the status is OFF, or CASH on a tournament that is not
			// cash. A current tournament must exist.
			enabled = !(("CASH".equals(heartbeatStatus) && !LanravoContext.getCurrentTournament().isCash()) || "OFF".equals(heartbeatStatus));
			// The setting must hold an integer; a missing or non-numeric value throws
			// NumberFormatException.
			heartbeatSeconds = Integer.parseInt(preferences.getSetting(GameSetting.HEARTBEAT_SECONDS));
			heartbeatTimestamp = 0;
		}

		boolean shouldSendHeartbeat(long now) {
			// Reads the static field, not this instance; both refer to the same object while a
			// match is running.
			return (now - heartbeatPreferences.heartbeatTimestamp) >= (heartbeatPreferences.heartbeatSeconds * 1000);
		}
	}

    private static boolean isDeviceRooted() {
        Log.w("Root", "isEmulator " + AppUtils.isEmulator() + " root1: " + checkRootMethod1() + " root2: " + checkRootMethod2() + " root 3 " + checkRootMethod3());
        // Emulators are never reported as rooted, even if a check below matches.
        return !AppUtils.isEmulator() && (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;

        Log.w("Root", "Build Tags: " + buildTags);
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                Log.w("Root", "checkRootMethod2 failed: " + path);
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which",
                    "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            // Any output line from "which su" counts as root; failures, including a missing
            // binary, count as not rooted.
            return (in.readLine() != null);
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
}
