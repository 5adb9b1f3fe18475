package com.lanravo;

/**
 * Log levels in rising order; a message is written when the configured level is at or before its
 * own.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
