/*
 * Keeps per-user settings and the cached signed-in user in the shared "lanravo" preference file,
 * through one process-wide instance. The constructor is run from instance() when no instance
 * exists yet. The first time a current user id is known, it copies an older per-user file into the
 * shared file, using setValuesToPreference and a marker key. Most members are flag getters and
 * setters over fixed keys. The current user is stored as Gson JSON; initLanravoPref and
 * updateUser(Context) fetch it from the server and save it through updateUser(User), while login
 * state comes from the grant kept by LanravoPreferences.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.Lanravo;
import com.lanravo.activity.LanravoActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.OAuthApi;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.push.PushRoutingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tracks local user preferences
 * Persists using shared preferences for local settings and migration from per-user preference files
 */

public class LanravoUserPreferences {

    /**
     * The first caller's context builds the single instance, so whether it came from a
     * LanravoActivity is fixed from then on. Every later call with a non-null context still
     * registers the push lifecycle monitor. Synchronized so two threads cannot build two
     * instances.
     */
    public static synchronized LanravoUserPreferences instance(Context aContext) {
        if (sInstance == null) {
            sInstance = new LanravoUserPreferences(aContext);

        }
        if (aContext != null) {
            PushRoutingService.registerLifeCycleMonitor(aContext);
        }
        return sInstance;
    }


    /**
     * Writes each entry with the editor method matching its runtime type and commits once at the
     * end. A null value removes the key, and only String, Number and Boolean values are written.
     * For example {"a": 3, "b": 2.5d, "c": true} stores an int, a float 2.5f and a boolean.
     */
    public void setValuesToPreference(HashMap<String, Object> sourceMap, SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        Set<Map.Entry<String, Object>> entries = sourceMap.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();       //this is the key
            Object value = entry.getValue();      //this is the value of new HashMap
            if (value == null) {
                editor.remove(key);
            } else if (!value.getClass().isArray()) {
                if (value instanceof String) {
                    editor.putString(key, (String) sourceMap.get(key));
                } else if (value instanceof Number) {
                    // Integers and longs keep their type; any other number is stored as a float.
                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else {
                        editor.putFloat(key, ((Number) value).floatValue());
                    }
                }
            }

            // A Boolean is neither a String nor a Number, so it is written only by this separate
            // check.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) sourceMap.get(key));
            }
        }
        // commit() writes synchronously, so the copied values are saved before the constructor
        // goes on to write its marker.
        editor.commit();
    }


    /**
     * Refreshes the cached user and birth date from the server, only when a user is already stored
     * and these preferences were made from a LanravoActivity. Both requests run at once, so their
     * order of completion is not fixed.
     */
    public void initLanravoPref() {

        // Nothing is fetched without a cached user, since the second request needs that user's id.
        if (sInstance.getUser() == null) {
            return;
        }

        if (madeByLanravoActivity) {
            final UserApi mUserApi = ApiClient.getInstance(
                    context).user();

            mUserApi.getUser(new Callback<User>() {
                @Override
                public void success(User aUser, Response aResponse) {
                    sInstance.updateUser(aUser);
                }

                @Override
                public void failure(RetrofitError aRetrofitError) {
                    return;
                }
            });

            // The id comes from the cached user as read now, not from the getUser request above,
            // whose result may not have arrived yet.
            mUserApi.getUserPersonalInfo(sInstance.getUser().getId(), new Callback<UserPersonalInfo>() {
                        @Override
                        public void success(UserPersonalInfo userPersonalInfo, Response response) {
                            // A null birth date from the server leaves any stored one in place.
                            if (userPersonalInfo.getBirthDate() != null)
                                sInstance.setBirthDate(userPersonalInfo.getBirthDate());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.e("Fail to get user info: " + error.getMessage());
                        }

                    }
            );

        }


    }

    /**
     * On success, stores the fetched user through updateUser(User) and posts a FooterUpdateEvent.
     * A failed request changes nothing and posts nothing. The callback runs later, so the stored
     * user is not yet updated when this method returns.
     */
    public void updateUser(final Context aContext) {
        final UserApi mUserApi = ApiClient.getInstance(
                aContext).user();

        mUserApi.getUser(new Callback<User>() {
            @Override
            public void success(User aUser, Response aResponse) {
                sInstance.updateUser(aUser);
                BusProvider.getInstance().post(new FooterUpdateEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                return;
            }
        });

    }

    public boolean isFirstLaunch() {
        // Counts as a first launch when no user is cached, whatever the flag says, or when the
        // flag was never set to false.
        return getUser() == null || prefs.getBoolean(FIRST_LAUNCH, true);
    }

    public boolean hasSeenLeaderboardComplete(String aLeaderboardId) {
        // Only one leaderboard id is kept, and setting a new one replaces the old, so an earlier
        // id then reads as not seen.
        return prefs.contains(LEADERBOARD_COMPLETE) && prefs.getString(LEADERBOARD_COMPLETE, "").equals(aLeaderboardId);
    }

    public void setSeenLeaderboardComplete(String aLeaderboardId) {
        prefs.edit().putString(LEADERBOARD_COMPLETE, aLeaderboardId).apply();
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean hasSeenMainTutorial() {
        return prefs.getBoolean(SEEN_MAIN_TUTORIAL, false);
    }

    public void setSeenMainTutorial(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_MAIN_TUTORIAL, hasSeen).apply();
    }

    public boolean hasSeenFTUEIntro() {
        return prefs.getBoolean(SEEN_FTUE_INTRO, false);
    }

    public void setHasSeenFTUEIntro(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_FTUE_INTRO, hasSeen).apply();
    }

    public boolean hasSeenFTUE() {
        return prefs.getBoolean(SEEN_FTUE, false);
    }

    public void setHasSeenFTUE(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_FTUE, hasSeen).apply();
    }


    public boolean hasSeenPendingTutorial() {
        return prefs.getBoolean(SEEN_PENDING_TUTORIAL, false);
    }

    public void setSeenPendingTutorial(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_PENDING_TUTORIAL, hasSeen).apply();
    }

    public boolean hasSeenPlayAgainPrompt() {
        return prefs.getBoolean(SEEN_PLAY_AGAIN_PROMPT, false);
    }

    public void setHasSeenPlayAgainPrompt(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_PLAY_AGAIN_PROMPT, hasSeen).apply();
    }

    public boolean hasSeenLeaderboard() {
        return prefs.getBoolean(SEEN_LEADERBOARDS, false);
    }

    public void setSeenLeaderboards(boolean hasSeen) {
        prefs.edit().putBoolean(SEEN_LEADERBOARDS, hasSeen).apply();
    }

    public boolean hasSeenCashTutorial() {
        return prefs.getBoolean(SEEN_CASH_TUTORIAL, false);
    }

    public void setSeenCashTutorial(boolean aSeen) {
        prefs.edit().putBoolean(SEEN_CASH_TUTORIAL, aSeen).apply();
    }

    public boolean hasSeenTicketz() {
        return prefs.getBoolean(SEEN_TICKETZ, false);
    }

    public void setSeenTicketz(boolean aSeen) {
        prefs.edit().putBoolean(SEEN_TICKETZ, aSeen).apply();
    }

    public boolean hasSeenTrophies() {
        return prefs.getBoolean(SEEN_TROPIES, false);
    }

    public void setSeenTrophies(boolean aSeen) {
        prefs.edit().putBoolean(SEEN_TROPIES, aSeen).apply();
    }

    public boolean hasSeenLiveEvent(String tournamentId) {
        Set<String> seenEvents = prefs.getStringSet(SEEN_LIVE_EVENTS, null);
        return seenEvents != null && seenEvents.contains(tournamentId);
    }

    /**
     * Reads the stored set or starts an empty one, adds the id and writes the whole set back.
     * Adding an id already present leaves the set's contents as they were.
     */
    public void setSeenLiveEvents(String tournamentId) {
        Set<String> seenEvents = null;
        if (prefs.contains(SEEN_LIVE_EVENTS)) {
            seenEvents = prefs.getStringSet(SEEN_LIVE_EVENTS, null);
        }
        if (seenEvents == null) {
            seenEvents = new HashSet<>();
        }

        seenEvents.add(tournamentId);
        prefs.edit().putStringSet(SEEN_LIVE_EVENTS, seenEvents).apply();
    }

    /**
     * The grant time is in milliseconds and expiresIn in seconds, so a grant made at time T with
     * expiresIn 3600 counts as logged in until T + 3,600,000 ms. The 1000L keeps the
     * multiplication in long arithmetic. Without a grant this returns false.
     */
    public boolean isLoggedIn() {
        long timestamp = globalPrefs.getGrantTime();
        OAuthApi.Grant grant = globalPrefs.getGrant();
        return grant != null && System.currentTimeMillis() <= timestamp + grant.expiresIn * 1000L;
    }


    /**
     * The id recorded here is the one the constructor uses to find the per-user file to migrate.
     * The JSON is saved with apply(), which writes to disk in the background.
     */
    public void updateUser(User aUser) {
        globalPrefs.setCurrentUserId(aUser.getId());
        String json = Lanravo.GSON.toJson(aUser);
        prefs.edit().putString(CURRENT_USER, json).apply();
        Timber.d("User updated: %s", json);
    }

    /**
     * Parses the stored JSON on every call, so each call returns a new User. Changes to that
     * object are saved only when it is passed back to updateUser(User).
     */
    public User getUser() {
        String data = prefs.getString(CURRENT_USER, null);
        if (data != null) {
            return Lanravo.GSON.fromJson(data, User.class);
        }
        return null;
    }

    public void removeUser() {

    }

    public void setGeneratedPassword(String generatedPassword) {
        prefs.edit().putString(GENERATED_PASSWORD, generatedPassword).apply();
    }

    public String getGeneratedPassword() {
        return prefs.getString(GENERATED_PASSWORD, "");
    }

    public void removeGeneratedPassword() {
        prefs.edit().remove(GENERATED_PASSWORD).apply();
    }

    public void setBirthDate(String abirthDate) {
        prefs.edit().putString(BIRTH_DATE, abirthDate).apply();
    }

    public boolean hasSetBirthDate() {

        return prefs.contains(BIRTH_DATE);

    }

    public void setRateAppReminder(boolean aReminder) {
        prefs.edit().putBoolean(RATE_APP_REMINDER, aReminder).apply();
    }

    public boolean hasRateAppReminder() {
        // Defaults to true, so the reminder stays on until it is turned off.
        return prefs.getBoolean(RATE_APP_REMINDER, true);
    }

    public String getAcceptLanguage() {
        // Gives the language code of the device's default locale, such as "en"; nothing is read
        // from the preferences.
        return Locale.getDefault().getLanguage();
    }

    public void setSeenStoreTutorial(boolean seen) {
        prefs.edit().putBoolean(SEEN_STORE_TUTORIAL, seen).apply();
    }



    Context context;
    // The held context is the application's, so what made these preferences is kept here.
    private final boolean madeByLanravoActivity;
    /**
     * Keys in the "lanravo" file. Saved data is found by these exact strings, so renaming one
     * loses whatever was stored under the old name.
     */
    static final String FIRST_LAUNCH = "first_launch";
    static final String SEEN_MAIN_TUTORIAL = "seen_main_tutorial";
    static final String SEEN_PENDING_TUTORIAL = "seen_pending_tutorial";
    static final String SEEN_PLAY_AGAIN_PROMPT = "seen_play_again_prompt";
    static final String SEEN_CASH_TUTORIAL = "seen_cash_tutorial";
    static final String SEEN_LEADERBOARDS = "seen_leaderboards";
    static final String SEEN_FTUE = "seen_FTUE";
    static final String SEEN_FTUE_INTRO = "seen_FTUE_VIDEO_OR_SLIDE";
    static final String SEEN_TICKETZ = "seen_ticketz";
    static final String SEEN_TABS = "seen_tabs";
    static final String SEEN_FIRST_MATCH = "seen_first_match";
    static final String SEEN_LIVE_EVENTS = "seen_live_events";
    static final String CURRENT_USER = "current_user";
    static final String GENERATED_PASSWORD = "generated_password";
    static final String BIRTH_DATE = "birth_date";
    static final String RATE_APP_REMINDER = "rate_app_reminder";
    static final String SEEN_TROPIES = "seen_trophies";
    static final String LEADERBOARD_COMPLETE = "leaderboard_complete";
    static final String OAUTH_GRANT = "oauth_grant";
    /**
     * Marker written to the "lanravo" preferences once the per-user file has been copied, so the
     * copy runs at most once.
     */
    static final String SHARED_PREFERENCE_KEY = "LanravoUserMigrated";
    static final String SEEN_STORE_TUTORIAL = "hasSeenStoreTutorialSKZ";
    static final String SEEN_QUICK_PLAY_TUTORIAL = "SKZSeentQuickPlayTutorial";
    private static LanravoUserPreferences sInstance;
    private SharedPreferences prefs;
    /**
     * A separate store that holds the current user id and the OAuth grant.
     */
    private LanravoPreferences globalPrefs;
    private static final Object TRANSACTION_LOCK = new Object();


    /**
     * Only the application context is kept, so the static instance holds no reference to an
     * activity passed in.
     */
    public LanravoUserPreferences(Context aContext) {
        context = aContext.getApplicationContext();
        madeByLanravoActivity = aContext instanceof LanravoActivity;
        globalPrefs = LanravoPreferences.instance(aContext);
        // All users share the "lanravo" preference file; per-user values live there after
        // migration.
        prefs = aContext.getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        if (globalPrefs.getCurrentUserId() != null) {
            SharedPreferences migratePreference = aContext.
                    getSharedPreferences("lanravo_user_" + globalPrefs.getCurrentUserId(), Context.MODE_PRIVATE);
            // Copies the old "lanravo_user_<id>" file only when a current user id exists and the
            // marker is absent. Keys already in the shared file are overwritten by the copy.
            if (!prefs.contains(SHARED_PREFERENCE_KEY)) {
                Map<String, ?> allEntries = migratePreference.getAll();
                HashMap<String, Object> hMap = new HashMap<String, Object>(allEntries);
                setValuesToPreference(hMap, prefs);
                SharedPreferences.Editor editor = prefs.edit();
                // The marker is committed after the copied values. If the process stops between
                // the two commits, the copy runs again on the next start.
                editor.putBoolean(LanravoUserPreferences.SHARED_PREFERENCE_KEY, true).commit();
            }
        }

    }

}
