/*
 * Receives the server's reply to the start-status request sent by StartGameHandler. On success it
 * either starts the game at once or opens a cancellable countdown dialog and a PreGameCountdown,
 * storing both in the handler's shared dialog and countdownTimer fields. Unsuccessful responses
 * and transport failures become ErrorResult events through notifyStartFailed. willRetry is true
 * only for transport failures.
 */
package com.lanravo;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lanravo.android.io.NetworkTaskManager;

final class StartGameCallback implements NetworkTasks.NetworkCallback {
    /**
     * handler and startEvent are package-visible because PreGameCountdown reads them to update the
     * dialog and to start the game.
     */
    final StartGameHandler handler;
    final StartGameResult startEvent;
    private boolean showTimer;
    final NetworkTaskManager taskManager;
    final CurrentTournament tournament;
    private long delayMillis;

    StartGameCallback(StartGameHandler handler, boolean showTimer, NetworkTaskManager taskManager, CurrentTournament tournament, long delayMillis, StartGameResult startEvent) {
        this.handler = handler;
        this.showTimer = showTimer;
        this.taskManager = taskManager;
        this.tournament = tournament;
        this.delayMillis = delayMillis;
        this.startEvent = startEvent;
    }

    @Override
    public void onResult(ServerResponse resultJson) {
    }

    @Override
    public void onResponse(int statusCode, ServerResponse resultJson) {
        if (resultJson.success) {

            // NOT showing a countdown.
            if (!showTimer) {
                handler.startGame(startEvent);
                return;
            }

            // Create dialog to display the countdown.
            if (handler.dialog == null) {
                handler.dialog = new Dialog(handler.context);
                handler.dialog.setContentView(handler.gameContext.getLayoutId("lanravo_dialog_timer"));
                handler.dialog.setCancelable(true);
                handler.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Exceptions from dismiss are ignored so that cancelling the timer and
                        // posting the abort still happen.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                        if (handler.countdownTimer != null) {
                            handler.countdownTimer.cancel();
                        }
                        // Cancelling the dialog turns into an abort. It posts an AbortGameResult
                        // with the same task manager and tournament, which is the event
                        // AbortGameHandler handles.
                        AbortGameResult abortGameResult = new AbortGameResult(handler.gameContext, taskManager, tournament);
                        handler.gameContext.getEventDispatcher().post(abortGameResult);
                    }
                });
                handler.dialog.show();
            }

            // Begin the countdown.
            if (handler.countdownTimer == null) {
                // PreGameCountdown ignores the interval argument and always ticks once a second.
                // delayMillis is positive here because showTimer was derived from delayMillis > 0.
                handler.countdownTimer = new PreGameCountdown(this, delayMillis, 1000L);
                handler.countdownTimer.start();
            }
        } else {
            // willRetry is false because the server answered but reported failure.
            handler.notifyStartFailed(startEvent, resultJson.status, resultJson.message, false);
        }
    }

    @Override
    public void onFailure(int statusCode, String errorResponse) {
        // willRetry is true because no server answer was received.
        handler.notifyStartFailed(startEvent, statusCode, errorResponse, true);
    }
}
