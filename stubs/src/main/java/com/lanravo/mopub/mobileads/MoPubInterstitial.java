/* Stand-in for the MoPub ads SDK classes the project keeps under com.lanravo.mopub.mobileads (ad service;
 * no ad server here): 
 * a full-screen ad for an ad unit. No ad is ever loaded: load() reports onInterstitialFailed with
 * NO_FILL (on the main thread, after the caller returns, as a network answer would), so the caller's
 * own no-ad path runs; isReady() stays false and show() shows nothing. */
package com.lanravo.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public class MoPubInterstitialView extends FrameLayout {

        public MoPubInterstitialView(Context context) {
            super(context);
        }
    }

    private final MoPubInterstitialView mInterstitialView;
    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mInterstitialView = new MoPubInterstitialView(activity);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    public MoPubInterstitialView getMoPubInterstitialView() {
        return mInterstitialView;
    }
}
