package com.lanravo;

/**
 * Handle of the SDK's logger. The messages themselves are written through Analytics.logDebug,
 * logInfo, logWarn and logError, which honour the level in Logging.
 */
public final class Logger {
}
