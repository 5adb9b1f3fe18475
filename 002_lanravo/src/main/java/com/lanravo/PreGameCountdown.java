/*
 * Counts down to game start and shows the remaining time as m:ss in the dialog owned by the
 * callback's StartGameHandler. When time runs out, it starts the game through that handler.
 */
package com.lanravo;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.DecimalFormat;

final class PreGameCountdown extends CountDownTimer {
    private StartGameCallback callback;

    // The tick interval is always one second, whatever is passed in.
    PreGameCountdown(StartGameCallback callback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, 1000L);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 125000 ms gives 125 seconds, which is 2 minutes and 5 seconds, shown as
        // "2:05" by the two-digit pattern.
        int seconds = (int) millisUntilFinished / 1000;
        int minutes = seconds / 60;
        seconds %= 60;

        DecimalFormat formatter = new DecimalFormat("00");
        StartGameHandler handler = callback.handler;
        String text = String.format("%d:%s", minutes, formatter.format(seconds));
        // The dialog may already have been dismissed and cleared by startGame.
        if (handler.dialog != null) {
            TextView view = (TextView) handler.dialog.findViewById(handler.gameContext.getViewId("lanravoTimerTextView"));
            view.setText(text);
        }
    }

    @Override
    public void onFinish() {
        callback.handler.startGame(callback.startEvent);
    }
}
