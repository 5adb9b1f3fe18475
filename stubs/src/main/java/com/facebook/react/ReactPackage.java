/* Stand-in for React Native (its JS engine cannot run here): a set of native modules and view managers
 * that the instance manager creates when the instance starts. */
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** A package has none of a kind unless it says otherwise. */
public interface ReactPackage {

    default List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    default List<Class<? extends JavaScriptModule>> createJSModules() {
        return new ArrayList<>();
    }

    default List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
