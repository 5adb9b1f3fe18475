package com.lanravo;

import com.lanravo.android.client.Analytics;

import java.io.File;

/**
 * Root check for the superuser apk.
 */
public final class SuperuserRootCheck extends RootCheck {

    /**
     * Checks for root access to the device by looking for a superuser apk file.
     */
    @Override
    public final boolean checkRoot() {
        try {
            // Only this one fixed path is checked, so an apk stored under any other name or folder
            // is not seen.
            File suFile = new File("/system/app/Superuser.apk");
            if (suFile.exists()) {
                Analytics.logDebug("LANRAVO", "Superuser method detected root access.");
                return true;
            }
        } catch (Exception e) {}
        return false;
    }
}
