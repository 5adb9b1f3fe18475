package com.lanravo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the last successful reply of each cached request, keyed by request type and query, so a
 * screen can show it while the fresh reply is on its way.
 */
public final class WebCacheStore {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("LANRAVO_WEB_CACHE", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return store(context).getString(key, null);
    }

    public static void put(Context context, String key, String body) {
        store(context).edit().putString(key, body).apply();
    }

    /** Drops every stored reply; used at logout. */
    public static void clearCache(Context context) {
        store(context).edit().clear().apply();
    }
}
