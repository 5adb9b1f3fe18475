package com.lanravo.android.client;

import android.content.Context;

import com.lanravo.android.gcm.SGCMIntentService;
import com.lanravo.android.gcm.internal.InternalGCMBroadcastReceiver;

/**
 * The receiver class for GCM messaging.
 *
 */
public final class LanravoGCMReceiver extends InternalGCMBroadcastReceiver {
	/**
	  * Gets the class name of the intent service that will handle GCM messages.
	  */
	@Override
	protected final String getServiceClassName(Context context) {
		// Tells the broadcast receiver which intent service should handle incoming GCM messages.
		return SGCMIntentService.class.getName();
	}
}
