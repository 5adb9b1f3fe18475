package com.lanravo.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravo.AnalyticsRegistry;
import com.lanravo.ErrorCategory;

import java.util.HashMap;

/**
 * Receives the ordered start-game broadcast and launches the game activity named in it. Subclasses
 * may override the two onStart methods, but not onReceive.
 */
public class BasicGameBroadcastReceiver extends BroadcastReceiver {

    public static final String START_GAME = "startGame";
    public static final String GAME_RULES = "gameRules";
    public static final String IS_UNITY = "isUnity";
    public static final String UNITY_GAME_OBJECT = "unityGameObject";

    /**
     * Start your game activity with a the provided ruleMap
     * @param context application context
     * @param startGameClass the class to send startGame flag
     * @param ruleMap a hashMap containing the game rules
     */
    public void onStartGame(Context context, Class startGameClass, HashMap<String,String> ruleMap){
        // A missing or unloadable activity class arrives as null, and then nothing is launched.
        if(startGameClass!=null) {
            Intent i = new Intent(context, startGameClass);
            i.putExtra(START_GAME, true);
            i.putExtra(GAME_RULES, ruleMap);
            // NEW_TASK is needed because the activity is started from a receiver context rather
            // than an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage(context.getPackageName());
            context.startActivity(i);
        }
    }

    /**
     * Start your Unity game activity with a the provided ruleMap
     * @param context application context
     * @param startGameClass the class to send startGame flag
     * @param ruleMap a hashMap containing the game rules
     */
    public void onStartUnityGame(Context context, Class startGameClass, HashMap<String,String> ruleMap, String unityGameObject){
        if(startGameClass!=null) {
            Intent i = new Intent(context, startGameClass);
            i.putExtra(START_GAME, true);
            i.putExtra(GAME_RULES, ruleMap);
            i.putExtra(IS_UNITY, true);
            i.putExtra(UNITY_GAME_OBJECT, unityGameObject);
            i.setPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Handles a user starting a game via ordered broadcast intent.
     * @param context The context in which broadcast was sent from
     * @param intent The intent object containing game rules
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // With no isUnity extra, the intent is treated as a regular, non-Unity start.
        final boolean isUnityGame = intent.getBooleanExtra(IS_UNITY,false);
        if(isUnityGame){
            final String unityGameObject = intent.getStringExtra( UNITY_GAME_OBJECT );
            onStartUnityGame(context, getActivityClass(intent), getGameRules(intent), unityGameObject);
        }else {
            onStartGame(context, getActivityClass(intent), getGameRules(intent));
        }
        // The broadcast is always aborted, even when no activity was launched, so lower-priority
        // receivers never get it.
        abortBroadcast();
    }

    /**
     * Retrieves the game rules bundled with the intent.
     *
     * @param intent The intent of the start game broadcast.
     * @return HashMap containing all the game rules
     */
    private static HashMap<String, String> getGameRules(Intent intent) {
        HashMap<String, String> gameRules = null;
        if (intent != null) {
            // Returns null if the extra is absent. The cast assumes the sender put a HashMap of
            // strings.
            gameRules = (HashMap<String, String>) intent.getSerializableExtra(GAME_RULES);
        }
        return gameRules;
    }

    /**
     * Retrieves the game activity class
     * @param intent The intent of the start game broadcast
     * @return Class
     */
    private static Class getActivityClass(Intent intent){
        Class activityClass = null;
        if(intent != null){
            String className = intent.getStringExtra("activityClass");
            // A missing or empty class name gives null without logging an error.
            if(className == null || className.length() == 0){
                return null;
            }
            try {
                activityClass = Class.forName(intent.getStringExtra("activityClass"));
            } catch (ClassNotFoundException e) {
                Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), e);
                Analytics.logError("LANRAVO", className + " was not found. Could not start game.");
                activityClass = null;
            }
        }
        return activityClass;
    }
}
