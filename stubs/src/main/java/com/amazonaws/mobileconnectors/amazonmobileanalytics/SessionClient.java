/* Stand-in for AWS Mobile Analytics (aws-android-sdk-mobile-analytics 2.2.22 is not served): the app session,
 * paused and resumed with the app. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private boolean mPaused = true;

    public synchronized void pauseSession() {
        mPaused = true;
    }

    public synchronized void resumeSession() {
        mPaused = false;
    }

    public synchronized boolean isPaused() {
        return mPaused;
    }
}
