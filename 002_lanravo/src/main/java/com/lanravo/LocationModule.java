package com.lanravo;

import android.provider.Settings;

/**
 * Never enabled, so startModules skips it.
 */
public final class LocationModule extends GameModule {
    public LocationModule(LanravoContext lanravoContext) {
        super(lanravoContext);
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
