/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, not served on Maven Central): the connect instance;
 * the action ids it is told are complete go nowhere, as there is no Tapjoy server here.
 */
package com.tapjoy;

public class TapjoyConnect {

    private static TapjoyConnect instance = new TapjoyConnect();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
    }
}
