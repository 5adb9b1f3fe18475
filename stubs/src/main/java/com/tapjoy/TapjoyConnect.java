/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, not served on Maven Central): the connect instance
 * records the action ids it is told are complete.
 */
package com.tapjoy;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect {

    private static TapjoyConnect instance = new TapjoyConnect();

    /** The completed action ids, in order. */
    public final List<String> completedActions = new ArrayList<String>();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        completedActions.add(actionId);
    }
}
