/*
 * Base class for the anticheat modules. Each module holds the shared LanravoContext, remembers the
 * started activity through a weak reference, and drops that reference in onFinish. Subclasses say
 * whether they are enabled and override the start, stop and finish hooks.
 */
package com.lanravo;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class GameModule {
    private WeakReference<Activity> activityRef;
    LanravoContext context;
    /**
     * Volatile so a write from one thread is seen by reads on others.
     */
    volatile boolean active;

    public abstract boolean isEnabled();

    public GameModule(LanravoContext lanravoContext) {
        this.context = lanravoContext;
    }

    public void onActivityStarted(Activity activity, String entryId) {
        // The reference is weak, so the module does not keep the activity alive, and get can
        // return null once the activity is collected.
        this.activityRef = new WeakReference(activity);
    }

    public void onActivityStopped(Activity activity, String entryId) {
    }

    public void onFinish() {
        this.active = false;
        this.activityRef = null;
    }

    /**
     * Throws NullPointerException before onActivityStarted or after onFinish, because activityRef
     * is null then.
     */
    protected final Activity getActivity() {
        return (Activity) this.activityRef.get();
    }
}
