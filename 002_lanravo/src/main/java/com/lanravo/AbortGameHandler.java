/*
 * Handles ABORT_GAME events by setting CURRENT_TOURNAMENT_STATUS to 2 in the game context's shared
 * data. If a tournament is attached, it also sends a TOURNAMENT_UPDATE_PLAYER_STATUS request with
 * status "2". On a server response it deletes the stored tournament object through Analytics and
 * logs that the player was updated to aborted. Without a tournament, it only logs an error.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public final class AbortGameHandler implements GameEventListener {
    public final void onGameEvent(GameEvent event) {
        if (event.type == GameEvent.GameEventType.ABORT_GAME) {
            AbortGameResult abortEvent = (AbortGameResult) event;
            final LanravoContext gameContext = abortEvent.client;
            final NetworkTaskManager taskManager = abortEvent.taskManager;
            // This runs before the null check, so the shared status becomes 2 even when no
            // tournament is attached and no request is sent.
            gameContext.getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", 2);
            final CurrentTournament tournament = abortEvent.tournament;
            if (tournament != null) {
                Map<String, String> params = new HashMap<>();
                params.put("tournamentId", String.valueOf(abortEvent.tournament.tournamentId));
                params.put("entryId", String.valueOf(abortEvent.tournament.entryId));
                params.put("status", "2");
                params.put("format", "json");
                // Of the three callbacks, only onResponse does anything. It deletes the stored
                // tournament whatever statusCode the server returns.
                taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_UPDATE_PLAYER_STATUS, new NetworkTasks.NetworkCallback() {
                    public void onResult(ServerResponse resultJson) {
                    }

                    public void onResponse(int statusCode, ServerResponse resultJson) {
                        Analytics.deleteObject(gameContext.getContext(), tournament);
                        Analytics.logDebug("LANRAVO", "Player has updated to aborted.");
                    }

                    public void onFailure(int statusCode, String errorResponse) {
                    }
                }, params);
                return;
            }
            Analytics.logError("LANRAVO", "Current tournament was null");
        }
    }
}
