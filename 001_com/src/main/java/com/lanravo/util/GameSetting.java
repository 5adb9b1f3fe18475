/*
 * Each constant pairs a settings key with its default value, both stored as strings whatever the
 * setting's kind. Callers read the key and default through the two getters and parse numbers and
 * booleans themselves.
 */
package com.lanravo.util;

public enum GameSetting {
    //Cash
    CASH_ENABLED("cash.enabled", "false"),
    HEARTBEAT_STATUS("heartbeat.status", "CASH"),
    HEARTBEAT_SECONDS("heartbeat.seconds", "5"),

    //Versus
    VERSUS_END_SECONDS("vs.endseconds", "3"),
    VERSUS_MAX_PLAY_AGAIN_Z("vs.z_play_again.max", "0"),
    VERSUS_MAX_PLAY_AGAIN_CASH("vs.play_again.max", "1000000"),
    VERSUS_START_BUTTON_INSTANT("vs.start_button.instant", "false"),
    VERSUS_TICKER_TIME("vs.tickertime", "30"),


    // OTA
    OTA_BASE_PACKAGE_URL("theme.base.url", ""),
    CUSTOM_THEME_URL("theme.custom.url", ""),

    // Cognito
    COGNITO_REGION("cognito.region", "us-east-1"),
    COGNITO_POOL_ID("cognito.poolId", "");

    /**
     * The key is the lookup name of the setting. The default value is the string to fall back on
     * when no stored value exists.
     */
    private final String key;
    private final String defaultValue;

    GameSetting(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
