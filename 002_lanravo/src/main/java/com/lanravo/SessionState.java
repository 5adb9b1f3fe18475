/*
 * Holds app-wide foreground and background flags plus a Handler. The Handler is bound to the
 * Looper of the thread that creates this object, so that thread must have one. backgroundTask
 * clears backgroundPending and then runs onBackground, which sets inBackground.
 */
package com.lanravo;

import android.os.Handler;

import com.lanravo.android.client.Analytics;

public class SessionState
{
    public Handler handler;
    public boolean inBackground, backgroundPending;
    /** Set when the user's data should be fetched again on the next resume. */
    public boolean userRefreshNeeded;

    public SessionState()
    {
        handler = new Handler();
    }

    public void onForeground()
    {
        Analytics.logDebug("LANRAVO", "Lanravo entered foreground.");
    }

    public void onBackground()
    {
        Analytics.logDebug("LANRAVO", "Lanravo entered background.");
        inBackground = true;
    }

    public Runnable backgroundTask = new Runnable()
    {
        public void run()
        {
            backgroundPending = false;
            onBackground();
        }
    };
}
