/*
 * Global, mutable logging switches, off by default with ERROR as the minimum level.
 */
package com.lanravo;

public final class Logging {
    public static boolean enabled = false;
    public static int verbosity = 2;
    public static LogLevel minLevel = LogLevel.ERROR;
    public static int prefsVersion = 1;
}
