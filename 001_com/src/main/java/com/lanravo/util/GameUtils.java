/*
 * Starts and leaves the game screen using the launch targets stored in LanravoPreferences.
 * startGame branches on isUnity. The Unity path starts a replay on the Unity activity, finishes
 * the caller, starts the Unity activity and messages the Unity delegate. The other path builds an
 * explicit intent for the configured game activity. modifyPackage turns a stored class name into a
 * fully qualified one by probing with classExists. exitLanravo clears the foreground flag, may
 * open an exit activity and notifies Unity.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;

public class GameUtils {

    public static void startGame(final Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        if (pref.isUnity()) {
            Timber.i("startGame, is Unity, finish activity");

            // The replay is started on the Unity activity before this activity finishes and before
            // the Unity activity is launched, and OnMatchWillBegin is sent only after
            // startActivity.
            ReplayUtil.startReplay(UnityUtils.getUnityActivity(), LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            Timber.d("startGame, call startMatch to start replay");

            Timber.d("startGame, startActivity with Intent");
            startUnityActivity(activity);
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnMatchWillBegin", "");
        } else {
            Intent i = new Intent();
            // The class is resolved by modifyPackage against the game package name, so both short
            // and full class names work.
            i.setComponent(new ComponentName(pref.getGameActivityPackageName(), modifyPackage(pref.getGameActivityPackageName(), pref.getGameActivityClassName())));
            ReplayUtil.startReplay(activity, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament());
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            activity.finish();
        }
    }

    /**
     * Tried in order: a null or empty name gives the fixed Unity player activity. A name loadable
     * as is stays unchanged. A name starting with '.' whose concatenation with the package is
     * loadable gives that concatenation. Anything else gets package + "." + name. For package
     * "com.game", ".Main" with com.game.Main loadable gives "com.game.Main", and an unloadable
     * "Main" also gives "com.game.Main".
     */
    public static String modifyPackage(String packageName, String className) {
        Timber.d("packageName %s", packageName.toString());

        if (className == null || className.isEmpty()) {
            Timber.d("UNITY - className is Null");
            return "com.unity3d.player.UnityPlayerActivity";
        }

        if (classExists(className)) {
            Timber.d("UNITY - classExists");
            return className;
        } else if (className != null && className.length() > 0 && className.charAt(0) == '.' && classExists(packageName + className)) {
            Timber.d("UNITY - packageName+className");
            return packageName + className;
        } else {
            Timber.d("UNITY - packageName + . + className");
            return packageName + "." + className;
        }
    }

    /**
     * Unlike startGame's non-Unity branch, an empty stored class name falls back to
     * UnityUtils.getUnityActivityName first. modifyPackage's fixed default is used only if that
     * also yields null or empty.
     */
    public static void startUnityActivity(Activity activity) {
        LanravoPreferences pref = LanravoPreferences.instance(activity);
        String className = pref.getGameActivityClassName();

        if(className == null || "".equals(className)) {
            className = UnityUtils.getUnityActivityName(activity);
        }

        String activityClassName = modifyPackage(pref.getGameActivityPackageName(), className);
        ComponentName componentName = new ComponentName(pref.getGameActivityPackageName(), activityClassName);

        Timber.d("startGame for Unity, setComponent on intent %s", componentName.toString());

        Intent i = new Intent();
        i.setComponent(componentName);

        activity.startActivity(i);
    }

    /**
     * Class.forName uses this class's loader and runs the found class's static initializers.
     */
    private static boolean classExists(final String s) {
        if (s == null) {
            return false;
        }

        try {
            Class.forName(s);
            return true;
        } catch(ClassNotFoundException ex) {
            return false;
        }
    }

    public static void exitLanravo(Activity activity) {
        Timber.i("Exiting game in ExitLanravo");

        Lanravo.mIsLanravoActivityInForeground = false;

        LanravoPreferences pref = LanravoPreferences.instance(activity);

        // pref is fetched before this null check, so a null activity still reaches
        // LanravoPreferences.instance and sendUnityMessage.
        if (activity != null) {
            if (pref.getExitActivityClassName() != null && !"".equals(pref.getExitActivityClassName())) {
                Intent i = new Intent();
                // The exit class is resolved against the game package name; there is no separate
                // exit package.
                i.setComponent(new ComponentName(pref.getGameActivityPackageName(), modifyPackage(pref.getGameActivityPackageName(), pref.getExitActivityClassName())));
                activity.startActivity(i);
            }
            activity.finish();
        }

        // The Unity message is sent after the activity has finished, and is sent even when the
        // activity is null.
        if(pref.isUnity()) {
            UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
        }
    }
}
