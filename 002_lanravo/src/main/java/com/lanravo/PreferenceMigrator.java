package com.lanravo;

import android.content.Context;

/**
 * Brings a user's stored settings up to the current preference version (Logging.prefsVersion).
 * Version 0 kept the PIN settings once for the whole device; from version 1 they are kept for
 * each user.
 */
public final class PreferenceMigrator {
    private static final String[] PIN_SETTINGS = {
        "PIN_REQ_CASH_TOURNAMENTS", "PIN_REQ_PLAY_AGAIN", "PIN_REQ_STORED_DEPOSIT", "PIN_REQ_WITHDRAW"
    };

    public final LanravoPreferences preferences;
    public final LanravoUser user;

    private PreferenceMigrator(LanravoPreferences preferences, LanravoUser user) {
        this.preferences = preferences;
        this.user = user;
    }

    public static PreferenceMigrator create(Context context, LanravoUser user) {
        return new PreferenceMigrator(LanravoPreferences.getInstance(context), user);
    }

    /**
     * Runs every step after the given stored version.
     */
    public final void migrateFrom(int version) {
        if (version < 1) {
            // Device-wide PIN settings become this user's own.
            for (String key : PIN_SETTINGS) {
                if (preferences.sharedPreferences.contains(key)) {
                    preferences.editor.putBoolean(LanravoPreferences.scopedKey(user, key),
                            preferences.sharedPreferences.getBoolean(key, true));
                    preferences.editor.remove(key);
                }
            }
            preferences.editor.apply();
        }
    }
}
