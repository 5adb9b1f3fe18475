/*
 * Loads a MoPub interstitial for a named ad placement. displayAd stores the placement in adType
 * and asks the Lanravo API for the ad-unit table. Its callback then picks the unit key that
 * matches the placement and this device's size and orientation, and creates and loads the
 * interstitial on the UI thread. displayAdForUnit skips the lookup when the key is already known.
 * All state is static, so mInterstitial is shared with the listener classes and is released by
 * onDestroy.
 */
package com.lanravo.mopub.mobileads;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.LanravoError;

public class AdProviderMoPub {
	/**
	 * Gates all three display entry points; when false, they do nothing.
	 */
	private static boolean MOPUB_ENABLED = true;

	public static String INTERSTITIAL = "interstitial";
	public static String MATCH_STREAM_BANNER = "match_stream_banner";
	public static String ENTICEMENT = "enticement";
	public static String LOW_BALANCE_INTERSTITIAL = "low_balance_interstitial";
	public static MoPubInterstitial mInterstitial;
	/**
	 * MopubPreloadInterstitialDelegate sets this to true when an interstitial finishes loading and
	 * to false once it is shown.
	 */
	public static Boolean readyToDisplayAds = false;

	/**
	 * Written by displayAd before the asynchronous units request and read when the response
	 * arrives. If two requests overlap, both responses use the type from the later call.
	 */
	private static String adType;

	private static void initializeProviderSDK(final FragmentActivity activity, final String unitKey, final MoPubInterstitial.InterstitialAdListener delegate) {
		// The catch covers only the posting of the Runnable; the Runnable itself runs later on the
		// UI thread, outside this try.
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The MoPub interstitial must be called on the UI thread.
					mInterstitial = new MoPubInterstitial(activity, unitKey);
					mInterstitial.setInterstitialAdListener(delegate);
					mInterstitial.load();
				}
			});
		} catch (Exception e) {
			Timber.e(activity.getResources().getString(R.string.skz_mopub_initialization), e);
		}
	}

	public static void displayAd(FragmentActivity activity, String type, MoPubInterstitial.InterstitialAdListener delegate) {
		if (MOPUB_ENABLED) {
			adType = type;
			ApiClient.getInstance(activity).api().getMoPubUnits(getUnitsCallback(activity, delegate));
		}
	}

	public static void displayAd(FragmentActivity activity, String match, String type, MoPubInterstitial.InterstitialAdListener delegate) {
		if (MOPUB_ENABLED) {
			adType = type;
			ApiClient.getInstance(activity).api().getMoPubUnitsMatch(match, getUnitsCallback(activity, delegate));
		}
	}

	public static void displayAdForUnit(FragmentActivity activity, String adUnit, MoPubInterstitial.InterstitialAdListener delegate) {
		if (MOPUB_ENABLED) {
			initializeProviderSDK(activity, adUnit, delegate);
		}
	}

	private static Callback<MoPubAdUnits[]> getUnitsCallback(final FragmentActivity activity, final MoPubInterstitial.InterstitialAdListener delegate) {
		return new LanravoCallback<MoPubAdUnits[]>(activity) {

			@Override
			public void success(MoPubAdUnits[] units) {
				initializeProviderSDK(activity, getUnitKey(units, activity), delegate);
			}

			@Override
			public void failure(LanravoError error) {
				Timber.e(activity.getResources().getString(R.string.skz_mopub_units_request), error);
			}
		};
	}

	private static String getUnitType(FragmentActivity activity) {
		// For example, a large-screen device held in landscape yields AndroidTablet_landscape, and
		// a normal phone in portrait yields AndroidPhone_portrait.
		return "Android" + (isTablet(activity) ? "Tablet_" : "Phone_") + (isPortrait(activity) ? "portrait" : "landscape");
	}

	private static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Counts the device as a tablet when its screen size bucket is large or xlarge.
	 */
	private static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public static void onDestroy() {
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}
	}

	/**
	 * Scans every placement whose location equals inAdType and returns the unit of the first ad
	 * unit whose type equals the device string from getUnitType. If none of them match, it returns
	 * an empty string.
	 */
	public static String getUnitKey(String inAdType, MoPubAdUnits[] units, FragmentActivity activity) {
		String adUnitType = getUnitType(activity);

		for (MoPubAdUnits unit : units) {
			if (unit.getLocation().equals(inAdType)) {
				for (int j = 0; j < unit.getAdUnits().size(); j++) {
					if (unit.getAdUnits().get(j).getType().equals(adUnitType)) {
						return unit.getAdUnits().get(j).getUnit();
					}
				}
			}
		}
		return "";
	}

	public static String getUnitKey(MoPubAdUnits[] units, FragmentActivity activity) {
		return getUnitKey(adType, units, activity);
	}

}
