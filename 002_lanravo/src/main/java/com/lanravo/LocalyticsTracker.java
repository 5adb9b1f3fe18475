/*
 * Sends events to up to two Localytics EventTracker instances: a dev tracker built whenever the
 * config has a dev key, and a prod tracker built only when the config's environment is PROD and a
 * manifest key exists. Every tag goes to each tracker that exists, together with a shared list of
 * four custom dimensions. Slot 0 holds the game id from initialize, slots 1 and 2 are set through
 * setLevelAttribute, and slot 3 keeps its default. initialize opens and uploads both trackers and
 * release closes and uploads them, so calls between the two land in an open session.
 */
package com.lanravo;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalyticsTracker
        extends
            AnalyticsTracker
{
    /**
     * Read from the config on each initialize; it decides whether the prod tracker may be created.
     */
    private LanravoConfig.Environment environment;
    private LanravoContext lanravoContext;
    /**
     * Either tracker can stay null, and every method checks both before use.
     */
    private EventTracker devTracker;
    private EventTracker prodTracker;
    /**
     * Always four entries; the list is passed by reference, so later changes show up in later
     * tags.
     */
    private List<String> customDimensions;

    /**
     * Both constructors fill the dimension list, so it exists before initialize.
     */
    public LocalyticsTracker()
    {
        super();
        initDimensions();
    }

    public LocalyticsTracker(String customApiKey)
    {
        super(customApiKey);
        initDimensions();
    }

    private void initDimensions()
    {
        this.customDimensions = new ArrayList<String>(4);
        for (int i = 0; i < 4; i++)
        {
            // The placeholder every slot shows until a real value is set.
            this.customDimensions.add("[Undefined]");
        }
    }

    @Override
    public void initialize(Context context)
    {
        try
        {
            if (lanravoContext == null)
            {
                // Created once and reused by later initialize calls.
                lanravoContext = new LanravoContext(context);
            }

            environment = lanravoContext.getConfig().getEnvironment();
            String localyticsDevKey = lanravoContext.getConfig()
                    .getLocalyticsApiKey();
            // The prod key is read from the manifest, unlike the dev key.
            String localyticsProdKey = lanravoContext.getConfig()
                    .getManifestLocalyticsApiKey();

            String prodBuild = "Unknown";
            try
            {
                // The game's own versionName becomes part of the prod tracker's version label.
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                prodBuild = info.versionName;
            }
            catch (Exception e)
            {
                // if we fail to get version info for the game we want to avoid barring initialization
                prodBuild = "Unknown";
            }

            // Built only once; a null dev key leaves devTracker null for good.
            if (devTracker == null && localyticsDevKey != null)
            {
                // Gives "Lanravo 1.2.1 (01.02.02)".
                final String localyticsDevVersion = "Lanravo 1.2.1"
                        + " (01.02.02)";
                devTracker = new EventTracker(context, localyticsDevKey, localyticsDevVersion);
            }
            // The game's own tracker only runs in the production environment
            if (prodTracker == null && localyticsProdKey != null
                    && environment == LanravoConfig.Environment.PROD)
            {
                // For example, versionName "2.0" gives "2.0 {Lanravo 1.2.1}". A null versionName
                // gives "null {Lanravo 1.2.1}".
                final String localyticsProdVersion = prodBuild + " {"
                        + "Lanravo 1.2.1" + "}";
                prodTracker = new EventTracker(context, localyticsProdKey,
                        localyticsProdVersion);
            }

            String gameId = this.lanravoContext.getConfig().getGameId();
            // Slot 0 is rewritten from the config on each initialize.
            customDimensions.set(0, gameId);

            if (devTracker != null)
            {
                // Opening with the dimensions first and then uploading sends any queued data right
                // away.
                devTracker.open(customDimensions);
                devTracker.upload();
            }

            if (prodTracker != null)
            {
                prodTracker.open(customDimensions);
                prodTracker.upload();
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
        try
        {
            if (devTracker != null)
            {
                // Closing before uploading means the upload includes the session's end.
                devTracker.close();
                devTracker.upload();
            }
            if (prodTracker != null)
            {
                prodTracker.close();
                prodTracker.upload();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserAttribute(Context context, String name, String value)
    {
        if (devTracker != null)
        {
            // Not inside a try block, so an exception here reaches the caller.
            devTracker.setCustomerData(name, value);
        }
        if (prodTracker != null)
        {
            prodTracker.setCustomerData(name, value);
        }
    }

    @Override
    public void setLevelAttribute(Context context, int attLevel, String levelName)
    {
        // With four slots only levels 1 and 2 pass: attLevel 2 sets slot 2, while 0 (game id) and
        // 3 are ignored.
        if (attLevel > 0 && attLevel < this.customDimensions.size() - 1)
        {
            this.customDimensions.set(attLevel, levelName);
        }
    }

    @Override
    public void clearLevel(Context context, int levelId)
    {
        // levelId is ignored; slot 2 is always reset to the placeholder.
        setLevelAttribute(context, 2, "[Undefined]");
    }

    @Override
    public void logEventWithProps(Context context, String eventName, Map<String, String> properties)
    {
        try
        {
            if (devTracker != null)
            {
                // Each event is also recorded as a screen of the same name, before the event
                // itself.
                devTracker.tagScreen(eventName);
                devTracker.tagEvent(eventName, properties, customDimensions);
            }
            if (prodTracker != null)
            {
                prodTracker.tagScreen(eventName);
                prodTracker.tagEvent(eventName, properties, customDimensions);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventFlagged(Context context, String eventName, Map<String, String> properties, boolean timed)
    {
        try
        {
            if (devTracker != null)
            {
                // Unlike logEventWithProps, no screen is tagged, and timed is ignored.
                devTracker.tagEvent(eventName, properties, customDimensions);
            }
            if (prodTracker != null)
            {
                prodTracker.tagEvent(eventName, properties, customDimensions);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * errorId is used as the event name, and message is stored under "message".
     */
    @Override
    public void logError(String errorId, String message, String errorClass, boolean fatal)
    {
        try
        {
            Map<String, String> properties = new HashMap<String, String>();
            // All three error fields go into one map, with fatal stored as the text "true" or
            // "false".
            properties.put("message", message);
            properties.put("errorClass", errorClass);
            properties.put("fatal", fatal ? "true" : "false");
            if (devTracker != null)
            {
                devTracker.tagEvent(errorId, properties, customDimensions);
            }
            if (prodTracker != null)
            {
                prodTracker.tagEvent(errorId, properties, customDimensions);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setTimeout(long time)
    {
        // not implemented in the Localytics Tracker
    }
}
