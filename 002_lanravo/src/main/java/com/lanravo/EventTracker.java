package com.lanravo;

import android.content.Context;

/**
 * An analytics session that names the app version it reports for.
 */
public final class EventTracker extends AnalyticsSession {
    public final String appVersion;

    public EventTracker(Context context, String appKey, String appVersion) {
        super(context, appKey);
        this.appVersion = appVersion;
    }
}
