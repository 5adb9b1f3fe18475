/* Stand-in for React Native (its JS engine cannot run here): the device event emitter. Events emitted
 * through it are kept by the ReactContext that handed it out (ReactContext.getEmittedEvents). */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
