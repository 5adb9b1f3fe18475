package com.lanravo;

import java.util.EnumMap;
import java.util.Map;

/**
 * The settings of one server environment, read by LanravoConfig. String settings left unset are
 * null; location is checked and Lanravo is shown only when a setting says so.
 */
public abstract class Configuration {

    public enum ConfigKey {
        HTTP_PROTOCOL,
        HTTP_HOST,
        HTTP_PORT,
        AMQP_CONN,
        AMQP_EXCHANGE,
        AMQP_EXCHANGE_TYPE,
        BYPASS,
        CRITTERCISM_APP_ID,
        FLURRY_API_KEY,
        LOCALYTICS_API_KEY,
        GOOGLE_ANALYTICS_API_KEY,
        LANRAVO_ENABLED
    }

    protected final Map<ConfigKey, Object> settings = new EnumMap<ConfigKey, Object>(ConfigKey.class);

    protected Configuration() {
        settings.put(ConfigKey.BYPASS, Boolean.FALSE);
        settings.put(ConfigKey.LANRAVO_ENABLED, Boolean.FALSE);
    }

    public final Object getSetting(ConfigKey key) {
        return settings.get(key);
    }
}
