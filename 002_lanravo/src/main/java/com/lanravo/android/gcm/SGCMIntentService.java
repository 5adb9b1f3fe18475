/*
 * Handles GCM callbacks for the app. When both notification preferences allow it, a message whose
 * action is tournamentResults is re-sent as an ordered in-package broadcast, and a notification is
 * posted only if the result code is still RESULT_OK after every receiver has run; the stored flag
 * for id 100 chooses between the game-history and tournament-ended notifications. Every callback
 * first calls ensureInitialized, which fills the session and notification manager that the static
 * notification builders read from the service. Registration saves the GCM token, and
 * unregistration hands it to UnregisterCallback through a client-service connection.
 */
package com.lanravo.android.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravo.GcmHelper;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoNotification;
import com.lanravo.LanravoPreferences;
import com.lanravo.android.client.ui.GameHistoryActivity;
import com.lanravo.android.client.ui.TournamentResultsActivity;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.gcm.internal.InternalGCMBaseIntentService;

public class SGCMIntentService extends InternalGCMBaseIntentService {
    private static final String CLASS_NAME = SGCMIntentService.class.getSimpleName();
    private NotificationManager notificationManager;
    /**
     * Set once by ensureInitialized and read by both static builders for string resource ids, so
     * it must be filled before either builder runs.
     */
    private LanravoContext session;

    public SGCMIntentService() {
		super(CLASS_NAME);
	}
	
	@Override
	protected final void onMessage(Context context, Intent intent) {
        ensureInitialized(context);
        // Captured so the anonymous receiver below can open this service's preferences and pass it
        // to the static builders.
        final SGCMIntentService service = this;

		String action = intent.getStringExtra("action");
		boolean valueStored = LanravoPreferences.getInstance(service).getBoolean("NOTIFICATIONS_RECEIVE", false);
		boolean valueAccepted = LanravoPreferences.getInstance(service).getBoolean("NOTIFICATIONS_ALLOWED", true);
		// Both flags must be true: the receive flag defaults to false, so nothing shows until it
		// is stored as true, while the allowed flag defaults to true and blocks only when stored
		// as false.
		if (valueStored && valueAccepted) {
			if ("tournamentResults".equals(action)) {
                Intent resultIntent = new Intent();
                resultIntent.setAction("com.lanravo.android.client.broadcast.TOURNAMENT_RESULTS");
                resultIntent.setPackage(getPackageName());
                // Copies every extra of the push message, such as tournamentId and tournamentName,
                // so later receivers and the final receiver can read them.
                resultIntent.putExtras(intent);

                // The broadcast starts at RESULT_OK and the anonymous receiver is the final
                // receiver, run after the other receivers, so any of them can set another result
                // code to suppress the notification.
                sendOrderedBroadcast(resultIntent, null, new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent incoming) {
                        if (getResultCode() == Activity.RESULT_OK) {
                            if (GcmHelper.preferences == null) {
                                // GcmHelper.preferences is a shared static field, opened here only
                                // on first need.
                                GcmHelper.preferences = service.getSharedPreferences("LanravoNotifications", Context.MODE_PRIVATE);
                            }
                            // Flag stored once notification 100 has been shown
                            if (GcmHelper.preferences.getBoolean("100", false)) {
                                showGameHistoryNotification(service, incoming);
                            } else {
                                showTournamentEndedNotification(service, incoming);
                            }
                        }
                    }
                }, null, Activity.RESULT_OK, null, null);
			}
		}
	}

	@Override
	protected final void onDeletedMessages(Context context) {
        ensureInitialized(context);
	}

	@Override
	protected final void onRegistered(Context context, String registrationCode) {
        ensureInitialized(context);
        LanravoPreferences.getInstance(this.getApplicationContext()).putString("GCM_TOKEN", registrationCode);
	}

	@Override
	protected final void onUnregistered(Context context, String registrationCode) {
        ensureInitialized(context);

        // The callback sends the unregister request with the saved token once the client service
        // reports it is ready.
        LanravoClientService.connect(this.getApplicationContext(), new UnregisterCallback(this));

		LanravoPreferences.getInstance(this.getApplicationContext()).putBoolean("GCM_REGISTERED", false);
	}

    /**
     * Only the first call, while session is null, builds the session and notification manager;
     * later calls change nothing.
     */
    private void ensureInitialized(Context context) {
        if (this.session == null) {
            this.session = new LanravoContext(context.getApplicationContext());
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
    }

    public static void showGameHistoryNotification(SGCMIntentService service, Intent intent) {
        // The value 100 serves as notification id, PendingIntent request code and delete-intent
        // id, and is the id passed to setNotificationShown.
        int id = 100;
        Intent notificationIntent = new Intent(service, GameHistoryActivity.class);
        // Falls back to an empty username when no USER_ID has been stored.
        String username = LanravoPreferences.getInstance(service.getApplicationContext()).getString("USER_ID", "");
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("intentFromNotificationService", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, id, notificationIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        LanravoNotification lanravoNotification = new LanravoNotification(service, service.notificationManager);
        lanravoNotification.notificationId = id;
        lanravoNotification.icon = service.getApplicationInfo().icon;
        lanravoNotification.ticker = service.getString(service.session.getStringId("lanravo_i10_notification_tournament_results"));
        lanravoNotification.title = service.getString(service.session.getStringId("lanravo_i10_notification_tournament_results"));
        lanravoNotification.text = service.getString(service.session.getStringId("lanravo_i10_notification_tournament_ended"));
        lanravoNotification.contentIntent = pendingIntent;
        lanravoNotification.deleteIntent = LanravoNotification.createDeleteIntent(service, id);
        lanravoNotification.show();

        GcmHelper.setNotificationShown(service, id);
    }

    public static void showTournamentEndedNotification(SGCMIntentService service, Intent intent) {
        String tournamentId = intent.getStringExtra("tournamentId");
        String tournamentName = intent.getStringExtra("tournamentName");
        // tournamentId must be a decimal integer string, for example "42" gives 42; a missing or
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int notificationId = Integer.valueOf(tournamentId);

        Intent notificationIntent = new Intent(service, TournamentResultsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Put as an int, so the activity receives an integer extra rather than the original
        // string.
        notificationIntent.putExtra("tournamentId", notificationId);
        notificationIntent.putExtra("intentFromNotificationService", true);

        // Using the tournament number as the request code keeps PendingIntents for different
        // tournaments distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, notificationId, notificationIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        LanravoNotification lanravoNotification = new LanravoNotification(service, service.notificationManager);
        lanravoNotification.notificationId = 100;
        lanravoNotification.icon = service.getApplicationInfo().icon;
        lanravoNotification.ticker = service.getString(service.session.getStringId("lanravo_i10_notification_tournament_results"));
        lanravoNotification.title = service.getString(service.session.getStringId("lanravo_i10_notification_tournament_results"));
        // String concatenation turns a missing tournamentName into the text "null" before the
        // localized suffix.
        lanravoNotification.text = tournamentName + " " + service.getString(service.session.getStringId("lanravo_i10_notification_tournament_has_ended"));
        lanravoNotification.contentIntent = pendingIntent;
        lanravoNotification.deleteIntent = LanravoNotification.createDeleteIntent(service, 100);
        lanravoNotification.show();

        GcmHelper.setNotificationShown(service, 100);
    }
}
