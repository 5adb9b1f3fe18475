package com.lanravo;

public final class ErrorResult extends GameEvent {

    public int code;
    public String message;
    public boolean retryable;

    /**
     * The parent argument is accepted but not stored.
     */
    public ErrorResult(GameEvent parent, int code, String message, boolean retryable) {
        super(null, null, GameEventType.ERROR);
        this.code = code;
        this.message = message;
        this.retryable = retryable;
    }

}
