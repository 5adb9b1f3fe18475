package com.lanravo.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanravo.Lanravo;
import com.lanravo.activity.LanravoActivity;

/**
 * Counts resumes and stops across all activities and tracks whether a LanravoActivity is in front;
 * the counters are never reset.
 */
public class ApplicationBackgroundMonitor implements Application.ActivityLifecycleCallbacks {

	private int resumed;
	private int stopped;
	
	public ApplicationBackgroundMonitor(){
		resumed = 0;
		stopped = 0;
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The cast doubles as the type check; any other activity type lands in the catch.
		try {

            // Check if lanravo activity
            LanravoActivity lanravoActivity = (LanravoActivity)activity;
            Lanravo.mIsLanravoActivityInForeground = true;

        } catch (ClassCastException cce) {

            // not lanravo activity, app is likely in background
            Lanravo.mIsLanravoActivityInForeground = false;

            // is this our app returning from background? If match is in progress, the game is minimizing, not
            // destroying, so no need to worry about cleaning up
            try {
                // Throws if the component is not registered to this package, which skips the Unity
                // exit message.
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
                // check if unity exit should be triggered
                LanravoPreferences pref = LanravoPreferences.instance(activity);
                if (pref.isUnity() && !Lanravo.isMatchInProgress()) {
                    UnityUtils.sendUnityMessage(activity, "LanravoDelegate", "OnLanravoWillExit", "");
                }
            } catch (PackageManager.NameNotFoundException e2) {
                // activity not found, nothing to do
            }
		}
		// Counted for every activity, Lanravo or not.
		resumed++;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		stopped++;
	}
	
	public boolean didApplicationReturnToForeground(){
		// True while resumes do not exceed stops: resume then stop gives 1 <= 1, true; a further
		// resume gives 2 <= 1, false.
		return (resumed <= stopped);
	}

}
