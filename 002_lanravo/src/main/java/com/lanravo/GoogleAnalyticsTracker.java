package com.lanravo;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * Sends analytics through a Google Analytics tracker. Every failure is swallowed without being
 * logged.
 */
public final class GoogleAnalyticsTracker
        extends
            AnalyticsTracker
{
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;
    private LanravoContext config;

    @Override
    public void initialize(Context context)
    {
        try
        {
            if (config == null)
            {
                config = new LanravoContext(context);
            }
            // Guarding on googleAnalytics makes tracker setup happen only once. If getTracker
            // throws, tracker stays null, and later calls then fail inside their try blocks and do
            // nothing.
            if (googleAnalytics == null)
            {
                this.googleAnalytics = GoogleAnalytics.getInstance(context);
                this.tracker = googleAnalytics
                        .getTracker(config.getConfig().getGoogleAnalyticsApiKey());
                tracker.setStartSession(true);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void release(Context context)
    {
    }

    @Override
    public void setUserAttribute(Context context, String userId, String sessionId)
    {
        // Not implemented
    }

    @Override
    public void setLevelAttribute(Context context, int level, String levelName)
    {
        // Not implemented
    }

    @Override
    public void setLevel(Context context, int levelId)
    {
        // Not implemented
    }

    /**
     * Only a view named eventName is sent. The properties are ignored.
     */
    @Override
    public void logEventWithProps(Context context, String eventName, Map<String, String> properties)
    {
        try
        {
            tracker.sendView(eventName);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * includeLocation is ignored.
     */
    @Override
    public void logEventFlagged(Context context, String eventName, Map<String, String> properties, boolean includeLocation)
    {
        try
        {
            tracker.send(eventName, properties);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * sessionId is sent as the exception text and errorBool as the fatal flag. userId and clazz
     * are dropped.
     */
    @Override
    public void logUserAction(String userId, String sessionId, String clazz, boolean errorBool)
    {
        try
        {
            tracker.sendException(sessionId, errorBool);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    @Override
    public void setTimeout(long time)
    {
    }
}
