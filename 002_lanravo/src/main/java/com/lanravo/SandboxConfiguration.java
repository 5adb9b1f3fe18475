package com.lanravo;

/**
 * SANDBOX: this environment's host and port are not named anywhere in the program, so it gives no address of its own.
 */
public final class SandboxConfiguration extends Configuration {
}
