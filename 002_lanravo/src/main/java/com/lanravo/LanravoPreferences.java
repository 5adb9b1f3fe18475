package com.lanravo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings. Scoped keys belong to one user: they are stored as
 * "<userId>%<key>", and as "%<key>" when there is no user.
 */
public final class LanravoPreferences {
    public final SharedPreferences sharedPreferences;
    public final SharedPreferences.Editor editor;

    private LanravoPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("LANRAVO_PREFERENCES", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();
    }

    public static LanravoPreferences getInstance(Context context) {
        return new LanravoPreferences(context);
    }

    public final String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public final void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final boolean getScopedBoolean(LanravoUser user, String key, boolean defValue) {
        return sharedPreferences.getBoolean(scopedKey(user, key), defValue);
    }

    public final void putScopedBoolean(LanravoUser user, String key, boolean value) {
        putBoolean(scopedKey(user, key), value);
    }

    static String scopedKey(LanravoUser user, String key) {
        return (user == null ? "" : user.userId) + "%" + key;
    }
}
