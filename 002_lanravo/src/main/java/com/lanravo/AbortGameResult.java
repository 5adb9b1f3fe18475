package com.lanravo;

import com.lanravo.android.io.NetworkTaskManager;

public final class AbortGameResult extends GameEvent {

    public LanravoContext client;

    public NetworkTaskManager taskManager;

    public CurrentTournament tournament;

    public AbortGameResult(LanravoContext client, NetworkTaskManager taskManager, CurrentTournament tournament) {
        // Abort events carry no parent or payload through the base constructor; state travels in
        // the public fields.
        super(null, null, GameEventType.ABORT_GAME);
        this.client = client;
        this.tournament = tournament;
        this.taskManager = taskManager;
    }

}
