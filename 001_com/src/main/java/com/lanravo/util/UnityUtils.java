/*
 * Finds and drives a Unity player at runtime through reflection, so this code builds and loads
 * without the Unity classes. getUnityClass looks up UnityPlayer by name. sendUnityMessage calls
 * its static UnitySendMessage, and getUnityActivity reads its static currentActivity. Both log and
 * return quietly when the class or member is missing. getUnityActivityName asks the package
 * manager which of three known activity names exists.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lanravo.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class UnityUtils {


    /**
     * Return true if there is an activity that resolves the given intent.
     */
    private static boolean isCallable(final Context pContext, final Intent pIntent) {
        List<ResolveInfo> list = pContext.getPackageManager().queryIntentActivities(pIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Tries the three names in order under the app's own package. It returns the first one that
     * resolves to an activity as a full class name, such as "<package>.UnityPlayerActivity", or
     * null when none resolves.
     */
    public static String getUnityActivityName(final Context pContext) {
        final String packageName = pContext.getPackageName();
        for (final String className : new String[]{"UnityPlayerActivity", "UnityPlayerNativeActivity", "UnityPlayerProxyActivity"}) {
            final String activityName = packageName + "." + className;
            Intent i = new Intent();
            i.setComponent(new ComponentName(packageName, activityName));
            if (isCallable(pContext, i)) {
                return activityName;
            }
        }
        return null;
    }

    /**
     * Helper method to send a message to the unity view
     *
     * @param context       - context of the activity sending the message
     * @param gameObject    - Game Object you want to send the message to
     * @param functionName  - Name of the function for the game object you are trying to access
     * @param parameterName - Parameters you want to pass to the function
     */
    public static void sendUnityMessage(final Context context, final String gameObject, final String functionName,
                                        final String parameterName) {

        // Without the UnityPlayer class the message is skipped, and getUnityClass has already
        // logged why.
        final Class unityPlayerClz = getUnityClass();
        Timber.i("Try to call getUnityClass");

        if (unityPlayerClz == null) {
            Timber.i("Unity class was null");
            return;
        }

        final Class[] parameterTypes = {
                String.class, String.class, String.class
        };
        Method unitySendMessage;
        try {

            Timber.i("Try to get unity method for UnitySendMessage");
            // Found only if the method is public and takes exactly three String parameters.
            unitySendMessage = unityPlayerClz.getMethod("UnitySendMessage",
                    parameterTypes);
        } catch (NoSuchMethodException e) {
            // Each failure logs the same localized string and returns without throwing, so the
            // caller cannot tell whether the message was delivered.
            Timber.e(e, context.getString(R.string.skz_vs_fail_join_match));
            return;
        }

        try {
            Timber.i("Try to get Invoke method for UnitySendMessage");
            // The target is null because UnitySendMessage is called as a static method.
            unitySendMessage.invoke(null, gameObject, functionName, parameterName);

        } catch (IllegalAccessException e) {
            Timber.e(e, context.getString(R.string.skz_vs_fail_join_match));
            return;
        } catch (InvocationTargetException e) {
            Timber.e(e, context.getString(R.string.skz_vs_fail_join_match));
            return;
        }


    }

    public static Activity getUnityActivity() {

        final Class unityPlayerClz = getUnityClass();
        if (unityPlayerClz == null) {
            return null;
        }

        try {
            final Field activity = unityPlayerClz.getField("currentActivity");
            // Reads the public static field; if it holds null, null is returned.
            return (Activity) activity.get(null);

        } catch (final NoSuchFieldException e) {
            Timber.e(e, "Could not get current Unity Activity");
        } catch (final IllegalAccessException e) {
            Timber.e(e, "Could not get current Unity Activity");
        }

        return null;
    }


    private static Class getUnityClass() {

        try {
            return Class.forName("com.unity3d.player.UnityPlayer");
        } catch (final ClassNotFoundException e) {
            Timber.e(e, "Could not find UnityPlayer");
            return null;
        }
    }
}
