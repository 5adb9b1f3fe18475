package com.lanravo;

/**
 * An event of a game's run (start, abort, final report) or the outcome of one (success, error).
 */
public class GameEvent {

    public enum GameEventType {
        START_GAME,
        ABORT_GAME,
        REPORT_GAME,
        SUCCESS,
        ERROR
    }

    public final GameEvent parent;
    public final Object payload;
    public final GameEventType type;

    public GameEvent(GameEvent parent, Object payload, GameEventType type) {
        this.parent = parent;
        this.payload = payload;
        this.type = type;
    }
}
