package com.lanravo;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each posted event to the listeners added for its type, on the main thread.
 */
public final class EventDispatcher implements LanravoContext.Callback {
    private final Map<GameEvent.GameEventType, List<GameEventListener>> listeners =
            new EnumMap<GameEvent.GameEventType, List<GameEventListener>>(GameEvent.GameEventType.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final synchronized void addListener(GameEventListener listener, GameEvent.GameEventType type) {
        List<GameEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<GameEventListener>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public final synchronized void removeListener(GameEventListener listener, GameEvent.GameEventType type) {
        List<GameEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * On the main thread the listeners run at once; from any other thread the event is handed
     * over to the main thread.
     */
    public final void post(final GameEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    private void dispatch(GameEvent event) {
        List<GameEventListener> targets;
        synchronized (this) {
            List<GameEventListener> list = listeners.get(event.type);
            if (list == null) {
                return;
            }
            // A copy, so a listener may add or remove listeners while it handles the event.
            targets = new ArrayList<GameEventListener>(list);
        }
        for (GameEventListener listener : targets) {
            listener.onGameEvent(event);
        }
    }

    /** The context is finished: no listener is called any more. */
    @Override
    public final synchronized void onComplete() {
        listeners.clear();
    }
}
