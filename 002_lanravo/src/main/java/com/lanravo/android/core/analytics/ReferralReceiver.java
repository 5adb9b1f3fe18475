package com.lanravo.android.core.analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanravo.LanravoContext;
import com.lanravo.android.client.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the standard Android Play Store referral params and forwards them automatically to any receivers
 * specified in the <receiver> -> <meta-data> of the AndroidManifest.xml
 * 
 * For the referrer params to show up in the referral receiver, you must populate the URL with the key/value pairs like this:
 * 
 * https://play.google.com/store/apps/details?id=your.app.id
 * &referrer=utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Dsomething%26utm_content
 * %3Dsomething%26utm_campaign%3Dsomething
 * 
 * Example AndroidManifest.xml:
 * 
 * <code>
 * <receiver android:name="com.lanravo.android.core.analytics.ReferralReceiver" android:exported="true" android:enabled="true">
 *    <intent-filter>
 *         <action android:name="com.android.vending.INSTALL_REFERRER" />
 *   </intent-filter>
 *   <meta-data android:name="Analytics" android:value="com.lanravo.ReferralListener" /> 
 * </receiver>
 * </code>
 */

public class ReferralReceiver extends BroadcastReceiver {
    private static final String[] UTM_PARAM_KEYS = new String[] {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intent must contain extras, and the INSTALL_REFERRER action.
	    Bundle extras = null;
	    // Reading a key forces the extras bundle to unparcel here, so a bundle that cannot be
	    // unparceled ends the broadcast before anything else reads it.
	    try {
	    	extras = intent.getExtras();
	    	if (extras != null) {
	    		extras.containsKey(null);
	    	}
	    } catch (Exception exc) {
	    	return;
	    }
		Map<String, String> referrerParams = new HashMap<String, String>();
		// Only the INSTALL_REFERRER action is handled; a broadcast with no action throws a
		// NullPointerException here instead of returning.
		if (!intent.getAction().equals("com.android.vending." + "INSTALL_REFERRER")) {
			return;
		}
		// Forward to any other listeners we have.
		forwardToReceivers(context, intent);
		// Check for a missing or empty referrer
		String rawReferralParams = intent.getStringExtra("referrer");
		if (rawReferralParams == null || rawReferralParams.length() == 0) {
			return;
		}

		String decodedReferrerParams = "";
		try {
			// The Play Store sends the referrer still URL-encoded, e.g.
			// "utm_source%3Dgoogle%26utm_medium%3Dcpc" becomes "utm_source=google&utm_medium=cpc"
			// before splitting on '&' and '='.
			decodedReferrerParams = URLDecoder.decode(rawReferralParams, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException exc) {
			return;
		}
		
		// Parse out the params.
		String[] referralParams = decodedReferrerParams.split("&");
		for (String v : referralParams) {
			// Everything after a second '=' in a pair is dropped, and a later duplicate key
			// overwrites an earlier one.
			String[] kv = v.split("=");
			// Skip params that carry no value
			if (kv.length > 1) {
				referrerParams.put(kv[0], kv[1]);
			}
		}
        Analytics.trackEvent(new LanravoContext(context), context, "Play Store Referral", referrerParams);
        Log.v("ReferralReceiver", "Play Store Referral Received");
        
        // Logs all five UTM keys, printing "null" for any the referrer did not carry.
        for (String k : UTM_PARAM_KEYS) {
        	Log.v("ReferralReceiver", k + "=" + referrerParams.get(k));
        }
        // Save all referrer params to a local cache for later retrieval in cases like signIn()/createAccount()
        storeReferralParams(context, referrerParams);
	}

	/**
	 * Runs every class named as a value in this receiver's manifest meta-data, in the bundle's key
	 * order, passing the same intent to each.
	 */
	private static void forwardToReceivers(Context context, Intent intent) {
		try {
			ActivityInfo info = context.getPackageManager().getReceiverInfo(new ComponentName(context,
					ReferralReceiver.class.getName()), PackageManager.GET_META_DATA);
			
			Bundle metadata = info.metaData;
			// A receiver with no meta-data throws here, and the outer catch quietly skips
			// forwarding.
			for (String key : metadata.keySet()) {
				String className = metadata.getString(key);
				try {
					Class<?> klass = Class.forName(className);
					BroadcastReceiver receiver = (BroadcastReceiver) klass.newInstance();
					// Each class needs a public no-argument constructor; any other failure,
					// including one thrown by a forwarded receiver, stops forwarding to the rest.
					receiver.onReceive(context, intent);
				} catch (ClassNotFoundException exc) {
					Analytics.logDebug("LANRAVO", className + " cannot receive the referral intent.");
				} catch(ClassCastException exc) {
				    Analytics.logDebug("LANRAVO", className + " cannot receive the referral intent.");
				}
				// This is logged even when the class could not be loaded or cast.
				Log.i("ReferralReceiver", "Forwarding referral to: " + className);
			}
		} catch (Exception exc) {
			// noop.
		}		
	}
	
	/**
	 * Saves all referral params to a local cache for later retrieval in cases
	 * like signIn() or createAccount()
	 */
	private static void storeReferralParams(Context context, Map<String, String> referrerParams) {
		// Note that there could be multiple calls to storeReferralParams(), but we should always
		// overwrite the params with the most recent referral the user followed
		SharedPreferences prefs = context.getSharedPreferences("LANRAVO_REFERRAL_PARAMS", Context.MODE_PRIVATE);
		SharedPreferences.Editor writePrefs = prefs.edit();

		// Set the time_recorded param so we know when this referral was recorded
		writePrefs.putString("time_recorded", String.valueOf(System.currentTimeMillis()));

		// Loop through each of the UTM params and write them in the referral map to SharedPrefs
		for (String key : UTM_PARAM_KEYS) {
			String value = referrerParams.get(key);
			// Keys missing from this referral are not removed, so values from an earlier referral
			// survive next to the new ones.
			if (value != null) {
				writePrefs.putString(key, value);
			}
		}
		// commit() writes synchronously, so the values are on disk before the broadcast returns.
		writePrefs.commit();
	}

	/**
	 * Retrieves all stored referral params from the very most recent call to storeReferralParams()
	 */
	public static Map<String, String> loadReferralParams(Context context) {
		Map<String, String> referrerParams = new HashMap<>();

		SharedPreferences prefs = context.getSharedPreferences("LANRAVO_REFERRAL_PARAMS", Context.MODE_PRIVATE);

		// Loop through each of the UTM params and read them from SharedPrefs into the referral map
		for (String key : UTM_PARAM_KEYS) {
			String value = prefs.getString(key, null);
			if (value != null) {
				referrerParams.put(key, value);
			}
		}
		return referrerParams;
	}

	/**
	 * True if the ReferralReceiver has ever successfully recorded a user's referral params
	 */
	public static boolean hasReferralRecorded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LANRAVO_REFERRAL_PARAMS", Context.MODE_PRIVATE);
		String timeRecorded = prefs.getString("time_recorded", null);

		return (timeRecorded != null);
	}

	/**
	 * Gets the time the ReferralReceiver last recorded a user's referral params
	 */
	public static String getReferralTimeRecorded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("LANRAVO_REFERRAL_PARAMS", Context.MODE_PRIVATE);

		// Milliseconds since the epoch as a decimal string, or null if nothing was recorded.
		return prefs.getString("time_recorded", null);
	}
}
