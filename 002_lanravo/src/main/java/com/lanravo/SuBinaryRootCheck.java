package com.lanravo;

import com.lanravo.android.client.Analytics;

import java.io.File;

/**
 * Root check for the SU and BUSYBOX paths.
 */
public final class SuBinaryRootCheck extends RootCheck {

    /**
     * Checks for root access by looking for a su or busybox binary at common
     * root paths.
     */
    @Override
    public final boolean checkRoot() {
        // Don't do this check on emulators.
        if (!Analytics.isEmulator()) {
            // Each folder must end with a slash because the binary name is appended directly.
            String[] paths = new String[] { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                    "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String path : paths) {
                try {
                    File suFile = new File(path + "su");
                    File busyboxFile = new File(path + "busybox");
                    // The scan stops at the first match, and su is checked before busybox in each
                    // folder.
                    if (suFile.exists()) {
                        Analytics.logDebug("LANRAVO", "su found at " + suFile.getPath());
                        return true;
                    } else if (busyboxFile.exists()) {
                        Analytics.logDebug("LANRAVO", "BusyBox found at " + busyboxFile.getPath());
                        return true;
                    }
                } catch (Exception e) {}
            }
        }
        // Emulators always report false because the scan is skipped for them.
        return false;
    }

}
