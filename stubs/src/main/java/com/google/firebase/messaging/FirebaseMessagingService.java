/* Stand-in for Firebase Cloud Messaging (push service; not served on Maven Central): the service that receives
 * pushes. Starting it (intent com.google.firebase.MESSAGING_EVENT) with the push as string extras, plus
 * "from", hands them to onMessageReceived, as a push arriving would. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(new Bundle(intent.getExtras())));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
