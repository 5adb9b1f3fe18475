package com.lanravo.util;

import android.content.Context;

import com.lanravo.RootCheck;
import com.lanravo.SuBinaryRootCheck;
import com.lanravo.SuperuserRootCheck;
import com.lanravo.TagsRootCheck;

/**
 * Root detection for the device report, made of the SDK's root checks: test-keys build tags, the
 * Superuser apk, and su or busybox binaries at the usual root paths.
 */
public final class RootUtil {

    private RootUtil() {
    }

    /**
     * Runs the checks in order and stops at the first that reports root.
     */
    public static boolean isDeviceRooted(Context aContext) {
        RootCheck[] rootChecks = {
                new TagsRootCheck(),
                new SuperuserRootCheck(),
                new SuBinaryRootCheck()
        };
        for (RootCheck check : rootChecks) {
            if (check.checkRoot()) {
                return true;
            }
        }
        return false;
    }
}
