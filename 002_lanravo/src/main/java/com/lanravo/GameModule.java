package com.lanravo;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity is held weakly so a module never keeps it from being collected.
 */
public abstract class GameModule {
    private WeakReference<Activity> activityRef;
    LanravoContext context;
    volatile boolean active;

    public abstract boolean isEnabled();

    public GameModule(LanravoContext lanravoContext) {
        this.context = lanravoContext;
    }

    public void onActivityStarted(Activity activity, String className) {
        this.activityRef = new WeakReference(activity);
    }

    public void onActivityStopped(Activity activity, String className) {
    }

    public void onReset() {
        this.active = false;
        this.activityRef = null;
    }

    /**
     * Throws NullPointerException before onActivityStarted or after onReset, because activityRef
     * is null then.
     */
    protected final Activity getActivity() {
        return (Activity) this.activityRef.get();
    }
}
