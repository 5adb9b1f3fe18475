package com.lanravo;

/**
 * LOCAL: a server on the developer's own machine. Its host, port and keys come from the
 * lanravo_local_* string resources, which LanravoConfig reads over these values.
 */
public final class EmulatorConfiguration extends Configuration {
    public EmulatorConfiguration() {
        settings.put(ConfigKey.HTTP_PROTOCOL, "http");
        settings.put(ConfigKey.BYPASS, Boolean.TRUE);
        settings.put(ConfigKey.LANRAVO_ENABLED, Boolean.TRUE);
    }
}
