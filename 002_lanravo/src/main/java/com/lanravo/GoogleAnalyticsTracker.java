/*
 * Sends events, screen views and errors to Google Analytics through one Tracker created from the
 * API key in the Lanravo config. initialize must run first: before it the tracker is null and
 * every logging method fails quietly inside its own catch. Session length, release, and user or
 * level attributes are not handled here.
 */
package com.lanravo;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public final class GoogleAnalyticsTracker
        extends
            AnalyticsTracker
{
    /**
     * Both stay null until initialize succeeds; the null check on googleAnalytics makes the setup
     * run once.
     */
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;
    private LanravoContext lanravoContext;

    @Override
    public void initialize(Context context)
    {
        try
        {
            if (lanravoContext == null)
            {
                // Built once and kept, so the config is loaded only on the first initialize.
                lanravoContext = new LanravoContext(context);
            }
            if (googleAnalytics == null)
            {
                this.googleAnalytics = GoogleAnalytics.getInstance(context);
                this.tracker = googleAnalytics
                        .getTracker(lanravoContext.getConfig().getGoogleAnalyticsApiKey());
                // Marks the next hit as the start of a new session.
                tracker.setStartSession(true);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty: this tracker has no session to end.
     */
    @Override
    public void release(Context context)
    {
    }

    @Override
    public void setUserAttribute(Context context, String name, String value)
    {
        // Not implemented
    }

    @Override
    public void setLevelAttribute(Context context, int level, String levelName)
    {
        // Not implemented
    }

    @Override
    public void clearLevel(Context context, int levelId)
    {
        // Not implemented
    }

    @Override
    public void logEventWithProps(Context context, String eventName, Map<String, String> properties)
    {
        // A NullPointerException from a missing tracker is caught too, so calls made before
        // initialize are dropped without output.
        try
        {
            // Only the event name is sent, as a view; properties are not sent.
            tracker.sendView(eventName);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * timed is ignored.
     */
    @Override
    public void logEventFlagged(Context context, String eventName, Map<String, String> properties, boolean timed)
    {
        try
        {
            // Sends the properties map together with the event name; exceptions are swallowed
            // without printing.
            tracker.send(eventName, properties);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * message is sent as the exception text and fatal as the fatal flag. errorId and errorClass
     * are dropped.
     */
    @Override
    public void logError(String errorId, String message, String errorClass, boolean fatal)
    {
        try
        {
            // errorId and errorClass do not appear in the hit, so errors are told apart only by
            // their message.
            tracker.sendException(message, fatal);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * Empty: this tracker has no session timeout setting.
     */
    @Override
    public void setTimeout(long time)
    {
    }
}
