/* Stand-in for Firebase Cloud Messaging (push service; not served on Maven Central): the service told that the
 * instance id token was refreshed; starting it (intent com.google.firebase.INSTANCE_ID_EVENT) runs
 * onTokenRefresh. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
