package com.lanravo;

/**
 * Receives the events posted on the EventDispatcher for the types it was added under.
 */
public interface GameEventListener {
    void onGameEvent(GameEvent event);
}
