package com.lanravo.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * A service that binds a LanravoAuthenticator to allow the system to perform
 * account manager operations
 *
 */
public class LanravoAuthenticatorService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on every bind. The system performs account manager
        // operations through the returned binder.
        LanravoAuthenticator authenticator = new LanravoAuthenticator(this);
        return authenticator.getIBinder();
    }
}
