/*
 * Lets JavaScript hand a joined match over to native code under the name SKZReactVersusManager.
 * The join methods pass the match to LanravoRandomUtils and gate screen recording on permission.
 * They store the tournament and match in LanravoContext and start the game on HomeActivity,
 * possibly after a tutorial fragment. Tutorial views are remembered in LanravoPreferences so each
 * tutorial shows once, and location updates are started on request and signalled back through a
 * callback.
 */
package com.lanravo.react;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.activity.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoRandomUtils;

public class ReactVersusManagerModule extends ReactContextBaseJavaModule {

    /**
     * Set anew from the current activity on each displayTutorial call; it is null until the first
     * one.
     */
    private LanravoPreferences mPrefs;

    ReactVersusManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SKZReactVersusManager";
    }

    // MATCH OPEN API ============
    @ReactMethod
    public void seedRandomForJoin(ReadableMap matchRecord) {
        // Only the side effect of getInstance matters; the returned object is not kept.
        Match match = Match.createFromReadableMap(matchRecord);
        LanravoRandomUtils.getInstance(match);
    }

    @ReactMethod
    public void passControlToPublisherForJoin(ReadableMap tournamentRecord, ReadableMap matchRecord) {
        Tournament tournament = Tournament.createFromReadableMap(tournamentRecord);
        Match match = Match.createFromReadableMap(matchRecord);

        // Stored first, so the context already holds this match before any tutorial or game start.
        LanravoContext.setCurrentMatch(tournament, match);

        displayTutorial(tournament, new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        });
    }

    public static void startGame() {
        GameUtils.startGame(HomeActivity.getHomeActivity());
    }

    @ReactMethod
    public void activateReplayForJoinIfNeeded(boolean flag, Promise promise) {
        // Recording is required only when asked for and the device runs Lollipop (API 21) or
        // newer. On API 19 with the flag true, required stays false, so the promise resolves even
        // without permission.
        LanravoContext.setScreenRecordingRequired(flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        if (flag) {
            // The result code is read right after this call returns. The promise is rejected only
            // while recording is required and that code is not RESULT_OK.
            HomeActivity.getHomeActivity().checkScreenRecordPermission();

            if (LanravoContext.getScreenRecordingRequired() && LanravoContext.getReplayResultCode() != Activity.RESULT_OK) {
                promise.reject("JOIN ERROR", "Screen recording permission denied");
                return;
            }
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void disableBackButton(Callback callback) {
        // no-op on Android
    }

    @ReactMethod
    public void setEnableNavBarGesture(boolean dummy, Callback callback) {
        // no-op on Android
    }
    // END OPEN API ==================================

    // LOCATION ======================================
    @ReactMethod
    public void startLocationManager(ReadableMap params, final Callback callback) {
        LocationUtils locationUtils = new LocationUtils(getReactApplicationContext());
        // The callback may be null; when present, it is invoked with no arguments once
        // LocationUtils runs the runnable.
        locationUtils.startLocationUpdates(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.invoke();
                }
            }
        });
    }
    // END LOCATION ===================================

    // private
    private void launchTutorialFragment(Fragment fragment) {
        // Adds the fragment by tag alone, with no container view, and commits at once on the home
        // activity's fragment manager.
        HomeActivity
                .getHomeActivity()
                .getHomeFragmentManager()
                .beginTransaction()
                .add(fragment, "TUTORIAL_FRAGMENT")
                .commit();
    }

    /**
     * Runs onFinished only when no tutorial is shown; when a fragment is launched, the method
     * returns without it, so it does not start the game in that case. The built-in tutorial is
     * checked first and is marked viewed before launching. The server tutorial needs a non-empty
     * image URL and is marked viewed per tournament id after launching.
     */
    private void displayTutorial(Tournament tournament, final Runnable onFinished) {
        mPrefs = LanravoPreferences.instance(getCurrentActivity());

        // tutorial added to Activity
        if (HomeActivity.getHomeActivity().isTutorialExists() && !mPrefs.isGameTutorialViewed()) {
            GameTutorialFragment tutorialFragment = GameTutorialFragment.newInstance(true);
            mPrefs.setGameTutorialViewed(true);
            launchTutorialFragment(tutorialFragment);
            return;
        }

        // tutorial from server
        if (tournament.getTutorialImageUrl() != null &&
                !tournament.getTutorialImageUrl().equals("") &&
                !mPrefs.isTournamentTutorialViewed(tournament.getId())) {
            GameTutorialFragment tutorialFragment = GameTutorialFragment.newInstance(true, tournament.getTutorialImageUrl());
            launchTutorialFragment(tutorialFragment);
            mPrefs.setTournamentTutorialViewed(tournament.getId(), true);

            return;
        }

        // No tutorial added to Activity for the game
        // or no tutorial available for this tournament type
        // Immediate callback
        onFinished.run();

    }

}
