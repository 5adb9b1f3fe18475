package com.lanravo;

/**
 * STAGING: this environment's host and port are not named anywhere in the program, so it gives no address of its own.
 */
public final class StagingConfiguration extends Configuration {
}
