package com.lanravo.api;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * Otto bus for match events. Events posted while paused are held back and delivered, in order,
 * when the bus is resumed, so a screen that is paused when a match result arrives still gets it.
 * Delivery always happens on the main thread, whatever thread posts.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mHeldEvents = new ArrayList<Object>();
    private boolean mPaused;

    public void register(Object aSubscriber) {
        mBus.register(aSubscriber);
    }

    public void unregister(Object aSubscriber) {
        mBus.unregister(aSubscriber);
    }

    public void post(Object aEvent) {
        synchronized (mHeldEvents) {
            if (mPaused) {
                mHeldEvents.add(aEvent);
                return;
            }
        }
        deliver(aEvent);
    }

    public void setPaused(boolean aPaused) {
        List<Object> held;
        synchronized (mHeldEvents) {
            mPaused = aPaused;
            if (aPaused || mHeldEvents.isEmpty()) {
                return;
            }
            held = new ArrayList<Object>(mHeldEvents);
            mHeldEvents.clear();
        }
        for (Object event : held) {
            deliver(event);
        }
    }

    private void deliver(final Object aEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(aEvent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(aEvent);
                }
            });
        }
    }
}
