/*
 * Declares the contract every analytics provider implements: lifecycle calls, event and error
 * logging, timeouts, and user or level attributes.
 */
package com.lanravo;

import android.content.Context;

import java.util.Map;

/**
 * Base class with standard methods for all analytics providers
 */
public abstract class AnalyticsTracker {

    /**
     * The base class keeps nothing from config; both constructors do no work.
     */
    public AnalyticsTracker(String config) {
    }

    public AnalyticsTracker() {
    }

    public abstract void initialize(Context context);

    public abstract void release(Context context);
    
    /**
     * Final, so an untimed event always reaches logEventFlagged with timed set to false;
     * subclasses change behaviour only in that method.
     */
    public final void logEvent(Context context,  String eventName, final Map<String, String> parameters) {
        logEventFlagged(context, eventName, parameters, false);
    }
    
    public abstract void logEventWithProps(Context context, String eventName, final Map<String, String> parameters);

    public abstract void logEventFlagged(Context context, String eventName, final Map<String, String> parameters, boolean timed);

    /**
     * Logs an error.
     */
    public abstract void logError(String errorId, String message, String errorClass, boolean fatal);

    public abstract void setTimeout(long timeout);

    public abstract void setUserAttribute(Context context, String name, String value);

    public abstract void setLevelAttribute(Context context, int level, String name);

    public abstract void clearLevel(Context context, int level);

}
