/* Stand-in for React Native (its JS engine cannot run here): the host's back action, run when JS does not take a back press. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
