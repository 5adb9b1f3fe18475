/* Stand-in for Google Play services (not served on Maven Central): the result codes of a services check. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
