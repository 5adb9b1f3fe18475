/* Stand-in for AWS Mobile Analytics (aws-android-sdk-mobile-analytics 2.2.22 is not served): the app session,
 * paused and resumed with the app (there is no analytics server here to tell). */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    public void pauseSession() {
    }

    public void resumeSession() {
    }
}
