/* Stand-in for React Native (its JS engine cannot run here): Facebook's logger, written to android.util.Log. */
package com.facebook.common.logging;

import android.util.Log;

public class FLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
