package com.lanravo;

public final class SuccessResult extends GameEvent {

    public GameEvent result;

    /**
     * Wraps the event that succeeded so handlers can inspect it.
     */
    public SuccessResult(GameEvent result) {
        super(null, null, GameEventType.SUCCESS);
        this.result = result;
    }
}
