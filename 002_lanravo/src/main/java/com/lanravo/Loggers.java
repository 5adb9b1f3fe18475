package com.lanravo;

/**
 * Holds the logger the SDK's classes share.
 */
public final class Loggers {
    public static final Logger defaultLogger = new Logger();
}
