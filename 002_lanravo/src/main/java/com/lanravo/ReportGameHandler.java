/*
 * Handles REPORT_GAME events by converting the event's report JSON to a string and opening
 * SubmitGameResultDialogActivity with it in the "gameResultJSON" extra. The activity is started
 * from the context that the event's reference returns.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.SubmitGameResultDialogActivity;

public final class ReportGameHandler implements GameEventListener {
    public final void onGameEvent(GameEvent event) {
        if (event.type == GameEvent.GameEventType.REPORT_GAME) {
            ReportGameResult reportEvent = (ReportGameResult) event;
            Analytics.logDebug("LANRAVO", "ON GAME RESULT EVENT");
            Context context = reportEvent.context.get();
            Intent intent = new Intent(context, SubmitGameResultDialogActivity.class);
            intent.putExtra("gameResultJSON", reportEvent.buildReportJson().toString());
            context.startActivity(intent);
        }
    }
}
