/*
 * Both methods return a fresh random version-4 UUID string; only their names differ.
 */
package com.lanravo.util;

import java.util.UUID;

public class RandomHelper {

    public static String generateTempPassword() {
        return UUID.randomUUID().toString();
    }

    public static String generateRandomDeviceUUID() {
        return UUID.randomUUID().toString();
    }

}
