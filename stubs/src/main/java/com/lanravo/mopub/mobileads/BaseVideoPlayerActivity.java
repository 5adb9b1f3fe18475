/* Stand-in for the MoPub ads SDK classes the project keeps under com.lanravo.mopub.mobileads (ad service;
 * no ad server here): 
 * the activity that plays a video ad (never started here, as no ad loads). */
package com.lanravo.mopub.mobileads;

import android.app.Activity;

public class BaseVideoPlayerActivity extends Activity {
}
