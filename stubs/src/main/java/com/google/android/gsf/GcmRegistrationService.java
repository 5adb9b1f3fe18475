/*
 * Stand-in for the device's push registration service (the Google Services Framework answers a
 * GCM "com.google.android.c2dm.intent.REGISTER" request; no such service exists off a device):
 * it answers a registration request for the requesting app with a
 * "com.google.android.c2dm.intent.REGISTRATION" broadcast to that app's package, carrying a newly
 * generated registration id under "registration_id" (or the error "error"=INVALID_SENDER when no
 * sender id is given). The ids it handed out are kept in order.
 */
package com.google.android.gsf;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GcmRegistrationService {

    /** The registration ids handed out, in order. */
    public static final List<String> registrationIds = new ArrayList<String>();

    private GcmRegistrationService() {
    }

    /** Answers the REGISTER request with a broadcast to the requesting app's package. */
    public static void startService(Context context, Intent request) {
        String packageName = context.getPackageName();
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        answer.setPackage(packageName);
        answer.addCategory(packageName);
        String senders = request.getStringExtra("sender");
        if (senders == null || senders.length() == 0) {
            answer.putExtra("error", "INVALID_SENDER");
        } else {
            String registrationId = "gcm-" + UUID.randomUUID().toString();
            synchronized (registrationIds) {
                registrationIds.add(registrationId);
            }
            answer.putExtra("registration_id", registrationId);
        }
        context.sendBroadcast(answer);
    }
}
