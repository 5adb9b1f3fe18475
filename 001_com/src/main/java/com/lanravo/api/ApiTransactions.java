/*
 * Holds one shared client for the payment API (setup type 1). Unlike the user client it skips
 * initPref and refreshOAuthHeaders, but each getInstance call still re-checks auth and the game-id
 * header.
 */
package com.lanravo.api;

import android.content.Context;

/*
 A class which deals with API calls to allow for payments capabilities
 */
public class ApiTransactions extends ApiCommon {
    private static ApiTransactions sInstance = null;

    public static ApiTransactions getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ApiTransactions();
            sInstance.ApiSetup(1, context);
        }
        sInstance.checkAuth();
        sInstance.refreshHeaders();
        return sInstance;
    }

    public void refreshServerUrl(Context context) {
        if (sInstance != null) {
            sInstance.ApiSetup(1, context);
        }
    }
}
