/*
 * Forwards analytics calls to the Flurry SDK, using a Flurry API key read from the app's Lanravo
 * configuration. initialize starts a Flurry session and release ends it, so the two should be
 * called in pairs around the tracked period. logEventFlagged builds each event's properties by
 * merging the game package and stored user id with the caller's map. User and level attributes are
 * accepted but ignored, and every SDK call is wrapped so that exceptions are printed instead of
 * thrown.
 */
package com.lanravo;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryTracker
        extends
            AnalyticsTracker
{
    /**
     * Created on the first initialize and kept, so later initialize calls reuse the same config
     * instead of loading it again.
     */
    private LanravoContext lanravoContext;

    @Override
    public void initialize(Context context)
    {
        try
        {
            if (lanravoContext == null)
            {
                lanravoContext = new LanravoContext(context);
            }

            // The session needs the API key, so the context object must exist before this call;
            // any exception here, including one from loading the config, is printed and the
            // session is not started.
            FlurryAgent.onStartSession(context, this.lanravoContext.getConfig().getFlurryApiKey());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void release(Context context)
    {
        try
        {
            // Ends the session begun in initialize; the context passed here should match the one
            // used to start it.
            FlurryAgent.onEndSession(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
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
        // Passes straight through to logEvent inherited from AnalyticsTracker, which decides how
        // the event reaches this class.
        logEvent(context, eventName, properties);
    }

    @Override
    public void logEventFlagged(Context context, String eventName, Map<String, String> properties, boolean timed)
    {
        // A fresh map on each call, so the caller's properties map is only read, never changed.
        Map<String, String> globalEventProps = new HashMap<String, String>();
        // With a null context the event is still sent, but without the GamePackage and Username
        // entries.
        if (context != null)
        {
            String packagename = context.getApplicationContext().getPackageName();
            // Falls back to an empty string when no USER_ID has been stored.
            String username = LanravoPreferences.getInstance(context.getApplicationContext())
                    .getString("USER_ID", "");
            globalEventProps.put("GamePackage", packagename);
            globalEventProps.put("Username", username);
        }

        if (properties != null)
        {
            // Caller properties are added last and overwrite the defaults on a clash: passing
            // Username=guest replaces the stored user id for this event only.
            globalEventProps.putAll(properties);
        }

        try
        {
            // timed is passed to Flurry unchanged, so a timed event is measured by Flurry itself.
            FlurryAgent.logEvent(eventName, globalEventProps, timed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * fatal is not used. errorId is passed to onError as its first argument.
     */
    @Override
    public void logError(String errorId, String message, String errorClass, boolean fatal)
    {
        try
        {
            FlurryAgent.onError(errorId, message, errorClass);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimeout(long time)
    {
        try
        {
            // Sets how long Flurry keeps a session alive after the app is paused, in milliseconds.
            FlurryAgent.setContinueSessionMillis(time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
