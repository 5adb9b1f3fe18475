/*
 * Holds one shared client for the user API (setup type 0). The first getInstance call builds it
 * and loads preferences, and every call re-checks auth and refreshes the game-id headers.
 */
package com.lanravo.api;

import android.content.Context;

/*
    Singleton access to the user-facing Lanravo APIs.
 */
public class ApiClient extends ApiCommon {
    private static ApiClient sInstance = null;

    public static ApiClient getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ApiClient();
            sInstance.ApiSetup(0, context);
            sInstance.initPref();
        }
        sInstance.checkAuth();
        sInstance.refreshHeaders();
        sInstance.refreshOAuthHeaders();
        return sInstance;
    }

    /**
     * Does nothing until getInstance has created the instance.
     */
    public void refreshServerUrl(Context context) {
        if (sInstance != null) {
            sInstance.ApiSetup(0, context);
        }
    }
}
