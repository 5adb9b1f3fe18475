/*
 * Reacts to a refreshed Firebase instance-ID token by reading the current token and passing it to
 * PushRegistrationService.register. The Class.forName probe throws when Firebase is absent, and
 * that case is only logged.
 */
package com.lanravo.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanravo.util.Timber;

public class PushIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Timber.i("Token refreshed...");
        try {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            PushRegistrationService.register(this,refreshedToken);
        }catch (Exception e){
            Timber.d("No Firebase integrated");
        }
    }
}
