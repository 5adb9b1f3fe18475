package com.lanravo;

import android.app.Activity;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

/**
 * Never enabled, so finishModules skips it.
 */
public final class LocationModule extends GameModule {
    /** Same wait as the location helper's own request timeout. */
    private static final long FIX_TIMEOUT_MS = 20000L;
    private long startedAt;

    public LocationModule(LanravoContext lanravoContext) {
        super(lanravoContext);
    }

    @Override
    public final void onActivityStarted(Activity activity, String entryId) {
        super.onActivityStarted(activity, entryId);
        this.startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        this.startedAt = 0;
    }

    /**
     * True when the module was started and the location helper has had no fix for longer than
     * its request timeout since then.
     */
    public final boolean hasTimedOut() {
        return this.startedAt != 0 && this.context.getLocationHelper().lastLocation == null
                && SystemClock.elapsedRealtime() - this.startedAt > FIX_TIMEOUT_MS;
    }

    /**
     * True when no location provider other than the passive one is enabled.
     */
    public final boolean isLocationDisabled() {
        LocationManager locationManager = this.context.getLocationHelper().locationManager;
        for (String provider : locationManager.getAllProviders()) {
            if (locationManager.isProviderEnabled(provider) && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * True when the "mock_location" secure setting is "1".
     */
    public final boolean isMockLocationEnabled() {
        if ("1".equals(Settings.Secure.getString(this.context.getContext().getContentResolver(), "mock_location"))) {
            return true;
        }
        return false;
    }
}
