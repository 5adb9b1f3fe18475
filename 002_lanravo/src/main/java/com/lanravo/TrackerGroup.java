/*
 * Sends every analytics call to a fixed list of three trackers, so callers deal with one
 * AnalyticsTracker. The list is built in the constructor and never changed. Each method loops over
 * it and passes along the same arguments; how each tracker handles them, or ignores them, is up to
 * that tracker.
 */
package com.lanravo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Forwards each call to the Flurry, Localytics and Google Analytics trackers, in that order. If one
 * tracker throws, the trackers after it are skipped for that call.
 */
public final class TrackerGroup
        extends
            AnalyticsTracker
{
    /**
     * Its order sets the call order and decides which trackers are skipped when one throws.
     */
    private List<AnalyticsTracker> trackers;

    public TrackerGroup()
    {
        super();
        // A new group makes new tracker objects, so two groups do not share tracker state.
        trackers = new ArrayList<AnalyticsTracker>();
        trackers.add(new FlurryTracker());
        trackers.add(new LocalyticsTracker());
        trackers.add(new GoogleAnalyticsTracker());
    }

    @Override
    public void initialize(Context context)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Each tracker catches its own setup errors, so one failed setup does not stop the
            // others.
            t.initialize(context);
        }
    }

    @Override
    public void release(Context context)
    {
        for (AnalyticsTracker t : trackers)
        {
            t.release(context);
        }
    }

    @Override
    public void setUserAttribute(Context context, String name, String value)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Only the Localytics tracker acts on this, and it does not catch errors, so an
            // exception there skips Google Analytics.
            t.setUserAttribute(context, name, value);
        }
    }

    @Override
    public void setLevelAttribute(Context context, int level,
            String levelName)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Only the Localytics tracker stores levels; the other two ignore this call.
            t.setLevelAttribute(context, level, levelName);
        }
    }

    /**
     * This call is not forwarded, so LocalyticsTracker.clearLevel is never reached through the group.
     */
    @Override
    public void clearLevel(Context context, int levelId)
    {
        // Not implemented
    }

    @Override
    public void logEventWithProps(Context context, String eventName, Map<String, String> properties)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Google Analytics gets only the event name from this call, while the other two also
            // get the properties.
            t.logEventWithProps(context, eventName, properties);
        }
    }

    @Override
    public void logEventFlagged(Context context, String eventName, Map<String, String> properties, boolean timed)
    {
        for (AnalyticsTracker t : trackers)
        {
            t.logEventFlagged(context, eventName, properties, timed);
        }
    }

    @Override
    public void logError(String errorId, String message, String errorClass, boolean fatal)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Each tracker uses the error fields differently; Flurry gets all but fatal.
            t.logError(errorId, message, errorClass, fatal);
        }
    }

    @Override
    public void setTimeout(long time)
    {
        for (AnalyticsTracker t : trackers)
        {
            // Only Flurry uses the timeout; the other two trackers do nothing with it.
            t.setTimeout(time);
        }
    }
}
