/*
 * Implements the MoPub interstitial listener with every callback left empty, so subclasses
 * override only the events they need. getMoPubInterstitialView reads the view from
 * loadedInterstitial, which this class never assigns itself.
 */
package com.lanravo.mopub.mobileads;

public class FTUEInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener{

	protected MoPubInterstitial loadedInterstitial;

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode error) {
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
	}

	public MoPubInterstitial.MoPubInterstitialView getMoPubInterstitialView() {
		return loadedInterstitial.getMoPubInterstitialView();
	}
}
