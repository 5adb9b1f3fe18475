package com.lanravo.android.gcm.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravo.GcmHelper;

public class InternalGCMBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so the class name is recorded by the first broadcast in this process only.
	 */
	private static boolean nameRecorded = false;
	
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Record the name of a receiver subclass, once.
    	if (!nameRecorded) {
            nameRecorded = true;
            String receiverClassName = getClass().getName();
            // Only a subclass name is recorded; the base receiver leaves
            // GcmHelper.receiverClassName unchanged.
            if (!receiverClassName.equals(InternalGCMBroadcastReceiver.class.getName())) {
            	GcmHelper.receiverClassName = receiverClassName;
            }
    	}
        // Get the name of the service that will handle the intent.
        String klass = getServiceClassName(context);
        
        // Start the service that handles the intent.
        InternalGCMBaseIntentService.runIntentInService(context, intent, klass);
        // Marks the ordered GCM broadcast as handled.
        setResult(Activity.RESULT_OK, null, null);
    }
    
    /**
     * Defaults to a GCMIntentService class in the app's package; subclasses override this to name
     * another service.
     */
    protected String getServiceClassName(Context context) {
    	return context.getPackageName() + ".GCMIntentService";
    }
}
