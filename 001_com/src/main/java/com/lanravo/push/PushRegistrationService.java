package com.lanravo.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanravo.api.ApiClient;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

/**
 * This service should be used for registration steps. For instance the push
 * token must be registered with the Lanravo server.
 */
public class PushRegistrationService extends IntentService {
    private User user;

    private LanravoPreferences prefGlobal;
    private LanravoUserPreferences prefs;

    public static final String EXTRA_PUSH_TOKEN = "push_token";

    /**
     * The name only labels the worker thread.
     */
    public PushRegistrationService() {
        super("gcm");
    }

    /**
     * Registers the current Firebase token, if Firebase is available.
     *
     * @param ctx An Android Context.
     */
    public static void register(Context ctx) {
        try {
            // Throws when Firebase is absent; the catch turns that into a logged no-op.
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            PushRegistrationService.register(ctx, refreshedToken);
        }catch (Exception e){
            Timber.d("No Firebase integrated");
        }
    }

    /**
     * Starts this service to register the given token with the Lanravo server.
     *
     * @param ctx An Android Context.
     * @param aToken The device registration id represented as a string.
     */
    public static void register(Context ctx, String aToken){
        try {
            Intent intent = new Intent(ctx, PushRegistrationService.class);
            // A null token starts the service without the extra, and onHandleIntent then returns
            // without registering.
            if (aToken != null) {
                intent.putExtra(PushRegistrationService.EXTRA_PUSH_TOKEN, aToken);
            }
            ctx.startService(intent);
        } catch (Exception e) {
            Timber.d("Cannot register token (Amazon devices)");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefGlobal = LanravoPreferences.instance(this);
        prefs = LanravoUserPreferences.instance(this);
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        user = prefs.getUser();
        String token = null;
        if(aIntent.hasExtra(EXTRA_PUSH_TOKEN)) {
            token = aIntent.getStringExtra(EXTRA_PUSH_TOKEN);
        }
        // Without a user or a token there is nothing to register.
        if (user == null || token == null) {
            return;
        }

        try {
            // Runs on the IntentService worker thread, so a blocking request here does not block
            // the UI.
            ApiClient.getInstance(this).user()
                    .registerPushToken(user.getId(), new PushToken(token));
            Timber.d("Push token registered");
        } catch (Exception e) {
            Timber.e("Failed to register push token");
        }
    }

}
