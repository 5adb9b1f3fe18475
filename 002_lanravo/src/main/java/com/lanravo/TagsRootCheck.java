package com.lanravo;

import android.os.Build;

import com.lanravo.android.client.Analytics;

/**
 * Builds tags method for root detection.
 */
public final class TagsRootCheck extends RootCheck {

    /**
     * Checks for root access by looking for test-keys in the build tags.
     */
    @Override
    public final boolean checkRoot() {
        String buildTags = Build.TAGS;
        // A missing tag string, tags without test-keys, or an emulator all count as not rooted;
        // emulators are exempt because their builds often carry test-keys.
        if ((buildTags == null) || !buildTags.contains("test-keys") || Analytics.isEmulator()) {
            return false;
        }
        Analytics.logDebug("LANRAVO", "Builds tags method detected root access.");
        return true;
    }
}
