/*
 * Handles START_GAME events. A tournament whose status is not JOINED starts at once. A JOINED
 * tournament first reports status "1" to the server and leaves the choice between an immediate
 * start and a countdown to StartGameCallback. A null tournament produces an ErrorResult. startGame
 * removes any dialog and timer, seeds RandomProvider, sends an ordered broadcast with the rules
 * and activity settings, and posts SuccessResult. The fields context, gameContext, countdownTimer
 * and dialog are shared with StartGameCallback and PreGameCountdown.
 */
package com.lanravo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public final class StartGameHandler implements GameEventListener {
    Context context;
    LanravoContext gameContext;
    CountDownTimer countdownTimer;
    Dialog dialog;

    public final void onGameEvent(GameEvent event) {
        if (event.type == GameEvent.GameEventType.START_GAME) {
            StartGameResult startEvent = (StartGameResult) event;
            // These fields are overwritten on each START_GAME event, so callbacks from earlier
            // requests see the latest context.
            this.gameContext = startEvent.client;
            this.context = startEvent.contextRef.get();

            final NetworkTaskManager taskManager = startEvent.taskManager;
            final CurrentTournament tournament = startEvent.tournament;
            final long delayMillis = startEvent.delayMillis;
            // For example, delayMillis 5000 shows a countdown starting at 0:05, while 0 or a
            // negative value starts without a dialog.
            final boolean showTimer = (delayMillis > 0);

            // Any status other than JOINED skips the server update and starts the game at once.
            if (tournament != null && tournament.status != TournamentPlayer.ALIASYNC_PLAYER_STATUS_JOINED) {
                this.startGame(startEvent);
                return;
            }

            if (tournament != null) {
                Map<String, String> params = new HashMap<>();
                params.put("tournamentId", String.valueOf(startEvent.tournament.tournamentId));
                params.put("entryId", String.valueOf(startEvent.tournament.entryId));
                params.put("status", "1");
                params.put("format", "json");
                taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_UPDATE_PLAYER_STATUS, new StartGameCallback(this, showTimer, taskManager, tournament, delayMillis, startEvent), params);
                return;
            }

            notifyStartFailed(startEvent, -1, "Current tournament was null. Could not start game.", false);
        }
    }

    /**
     * Relies on gameContext having been set by onGameEvent, so it only works after an event has
     * been received.
     */
    final void notifyStartFailed(StartGameResult startEvent, int status, String errorMessage, boolean willRetry) {
        ErrorResult errorResult = new ErrorResult(startEvent, status, errorMessage, willRetry);
        gameContext.getEventDispatcher().post(errorResult);
    }

    void startGame(StartGameResult startEvent) {
        // Dismiss errors are ignored, and the field is cleared so a later countdown builds a new
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            dialog = null;
        }
        // Clearing the field lets StartGameCallback start a new timer next time. Cancelling is
        // harmless when startGame is called from onFinish.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        gameContext.getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", 1);
        CurrentTournament tournament = startEvent.tournament;
        RandomProvider.seedFrom(tournament);
        Analytics.logDebug("LANRAVO", "Starting game.");

        Intent intent = new Intent();
        intent.setAction("com.lanravo.android.client.startGame");
        intent.setPackage(gameContext.getContext().getPackageName());
        // The rules are copied into a HashMap, the Serializable type that the receiver casts the
        // "gameRules" extra back to.
        intent.putExtra("gameRules", new HashMap<>(tournament.gameRules));
        intent.putExtra("activityClass", gameContext.getConfig().getGameActivityClass());
        intent.putExtra("isUnity", gameContext.getConfig().isUnity());
        intent.putExtra("unityGameObject", gameContext.getConfig().getManagerName());

        // The broadcast is limited to the app's own package. BasicGameBroadcastReceiver starts the
        // activity and then calls abortBroadcast, so lower-priority receivers do not get it.
        gameContext.getContext().sendOrderedBroadcast(intent, null);
        // SuccessResult is posted right after the broadcast is sent, not after the game activity
        // has started.
        gameContext.getEventDispatcher().post(new SuccessResult(startEvent));
    }
}
