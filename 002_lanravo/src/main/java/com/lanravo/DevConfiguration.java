package com.lanravo;

/**
 * DEV: this environment's host and port are not named anywhere in the program, so it gives no address of its own.
 */
public final class DevConfiguration extends Configuration {
}
