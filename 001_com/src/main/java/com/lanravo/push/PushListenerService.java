/*
 * Receives Firebase data messages and drops them unless a user is stored and push is enabled. If
 * the sender starts with lanravo, the payload is checked against the configured game id, given a
 * title and icons, and handed to PushRoutingService as a PushMessage. Any other payload is
 * rebroadcast inside the app under PUSH_ACTION.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravo.R;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.Map;

public class PushListenerService extends FirebaseMessagingService {
    /**
     * The Android action our app will send broadcasts with. It is the developers responsibility
     * to receive these broadcasts.
     */
    private static final String PUSH_ACTION = "com.lanravo.sdk.PUSH_MESSAGE";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        final Map<String, String> data = message.getData();
        LanravoUserPreferences prefs = LanravoUserPreferences
                .instance(PushListenerService.this);
        LanravoPreferences prefGlobal = LanravoPreferences
                .instance(PushListenerService.this);

        User user = prefs.getUser();
        if (user == null || !prefGlobal.isPushEnabled()) {
            return;
        }
        Timber.d("Message from :%s", from);

        String sender = data.get("sender");
        // Only senders starting with "lanravo" are handled here; all other payloads are rebroadcast
        // to the host app with every data entry as a string extra.
        if (sender != null && sender.startsWith("lanravo")) {
            for (String key : data.keySet()) {
                Timber.d("%s: %s", key, data.get(key));
            }

            handleLanravoPush(PushListenerService.this, data);
        } else {
            Intent intent = new Intent(PUSH_ACTION);
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
            sendBroadcast(intent);
        }
    }

    /* Helper methods for actually taking action on the push. */

    public static void handleLanravoPush(Context context,
                                        Map<String, String> push) {
        if (context == null || push == null) {
            return;
        }
        LanravoPreferences prefs = LanravoPreferences
                .instance(context);

        String gameId = "";

        // A missing gameId and one that differs from the stored id both end in the catch, which
        // logs the mismatch and drops the push. Any exception from the lookup is handled the same
        // way.
        try {
            gameId = push.get("gameId");
            if (gameId != null && gameId.equals(prefs.getGameId())) {
                // We are good, nothing to do here.
            } else {
                throw new IllegalStateException("Wrong gameId: " + gameId);
            }
        } catch (Exception e) {
            Timber.w("Push received for wrong game: %s != %s",
                    gameId, prefs.getGameId());
            return;
        }

        PushMessage message = PushMessage.parsePush(context, push);

        // When only a body arrives, the body becomes the title and the body is replaced by the
        // default text. For example, a null title with the message Match ready becomes the title
        // Match ready over the default text. With neither a title nor a body, the push is dropped.
        if (message.title == null) {
            if (message.message == null) {
                Timber.w("No notification title or message, ignoring this push: %s", message);
                return;
            }
            Timber.d("Promoting message to title: %s", message.message);
            message.title = message.message;
            message.message = context.getString(R.string.skz_notification_default_text);
        }

        // Transfer over the icon from the ApplicationInfo as well.
        if (message.icon == 0) {
            // parsePush leaves both icons at 0 when its package lookup fails, and this fallback
            // covers that case.
            message.icon = context.getApplicationInfo().icon;
            message.smallIcon = context.getApplicationInfo().icon;
        }

        // The message travels as a Parcelable extra, and PushRoutingService decides whether to
        // show a notification, post it to its bus or save it.
        Intent routingIntent = new Intent(context, PushRoutingService.class);
        routingIntent.putExtra(PushRoutingService.EXTRA_PUSH_MSG, message);
        context.startService(routingIntent);
    }
}
