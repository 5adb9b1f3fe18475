/*
 * Shows the interstitial that AdProviderMoPub holds once it is ready, and reports the outcome to a
 * React Native callback: false at once when nothing is ready, true after the ad is dismissed. Load
 * and show events toggle AdProviderMoPub.readyToDisplayAds. Dismissal releases the interstitial
 * and, after a short delay, may finish the stored activity.
 */
package com.lanravo.mopub.mobileads;

import android.os.Handler;

import com.facebook.react.bridge.Callback;
import com.lanravo.activity.HomeActivity;
import com.lanravo.util.Timber;

public class MopubPreloadInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener{

	public Callback callback;
	public MoPubInterstitial loadedInterstitial;
	public HomeActivity activity;

	public MopubPreloadInterstitialDelegate(HomeActivity activity) {
		this.activity = activity;
	}

	public void displayInterstitialIfLoaded(Callback callback){
		if(AdProviderMoPub.mInterstitial != null && AdProviderMoPub.mInterstitial.isReady()){
			AdProviderMoPub.mInterstitial.show();
			// Kept so that onInterstitialDismissed can report true once the ad closes.
			this.callback = callback;
		}
		else{
			activity = null;
			if (callback != null) {
				callback.invoke(false);
			}
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		AdProviderMoPub.readyToDisplayAds = true;
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode error) {
		activity = null;
		Timber.d("Mopub failed to load %s", error.toString());
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
		AdProviderMoPub.readyToDisplayAds = false;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
		// A Handler built with no arguments binds to the calling thread's Looper, and the 500 ms
		// delay runs the finish check after the dismissal callback has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Finish the activity unless it is the current home activity.
				if (HomeActivity.getHomeActivity() != activity && activity != null) {
					activity.finish();
				}
				activity = null;
			}
		}, 500);
		AdProviderMoPub.onDestroy();
		if (callback != null) {
			callback.invoke(true);
			// Cleared after the call so that a later dismissal does not invoke the same callback
			// again.
			callback = null;
		}
	}

	public MoPubInterstitial.MoPubInterstitialView getMoPubInterstitialView() {
		return loadedInterstitial.getMoPubInterstitialView();
	}
}
