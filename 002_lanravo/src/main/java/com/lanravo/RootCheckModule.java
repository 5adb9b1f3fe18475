package com.lanravo;

import android.app.Activity;

import com.lanravo.android.client.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the root checks each time the game's activity starts and keeps the result.
 */
public final class RootCheckModule extends GameModule {
    /** True when a check found root access at the last start. */
    public volatile boolean rooted;

    public RootCheckModule(LanravoContext lanravoContext) {
        super(lanravoContext);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onActivityStarted(Activity activity, String entryId) {
        super.onActivityStarted(activity, entryId);
        List<RootCheck> rootChecks = new ArrayList<RootCheck>();
        rootChecks.add(new TagsRootCheck());
        rootChecks.add(new SuperuserRootCheck());
        rootChecks.add(new SuBinaryRootCheck());
        boolean found = false;
        // Checks run in order and stop at the first that reports root.
        for (RootCheck check : rootChecks) {
            if (check.checkRoot()) {
                found = true;
                break;
            }
        }
        this.rooted = found;
        if (found) {
            Analytics.logWarn("LANRAVO", "Root access detected.");
        }
    }
}
