/* Stand-in for React Native (its JS engine cannot run here): developer support (there is no JS dev
 * server here, so it only answers whether it was asked for). */
package com.facebook.react.devsupport;

public class DevSupportManager {

    private final boolean mEnabled;

    public DevSupportManager(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getDevSupportEnabled() {
        return mEnabled;
    }
}
