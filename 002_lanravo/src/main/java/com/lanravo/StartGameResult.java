package com.lanravo;

import android.content.Context;

import com.lanravo.android.io.NetworkTaskManager;

import java.lang.ref.WeakReference;

public final class StartGameResult extends GameEvent {

    public CurrentTournament tournament;
    public LanravoContext client;
    public NetworkTaskManager taskManager;
    public WeakReference<Context> contextRef;
    /**
     * Zero means no delay; the four-argument constructor passes 0.
     */
    public long delayMillis = 0;

    public StartGameResult(LanravoContext client, NetworkTaskManager taskManager, Context context, CurrentTournament tournament) {
        this(client, taskManager, context, tournament, 0);
    }

    public StartGameResult(LanravoContext client, NetworkTaskManager taskManager, Context context, CurrentTournament tournament, long delayMillis) {
        super(null, null, GameEventType.START_GAME);
        this.tournament = tournament;
        this.delayMillis = delayMillis;
        this.client = client;
        // Weakly held so a pending start event does not keep the context from being released.
        this.contextRef = new WeakReference<Context>(context);
        this.taskManager = taskManager;
    }
}
