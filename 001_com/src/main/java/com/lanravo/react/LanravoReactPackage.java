/*
 * Supplies React Native with this app's view managers and native modules. Each module is built
 * with the ReactApplicationContext passed in, and JavaScript reaches it by the name its getName
 * returns, such as SKZAPIManager for LanravoAPIManagerModule.
 */
package com.lanravo.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers every Lanravo native module and view manager with React Native.
 */
public class LanravoReactPackage implements ReactPackage {

    /**
     * Returns an empty list, so the package adds no JavaScript-module classes.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new list of new manager instances is built on every call, and none of them receives
        // the context.
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new BeveledButtonViewManager());
        managers.add(new PlayButtonViewManager());
        managers.add(new LabelViewManager());
        managers.add(new ParticleViewManager());
        managers.add(new ParticleCellManager());
        managers.add(new MaskedViewManager());
        return managers;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module gets the same context, and a fresh instance of each is made per call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LanravoModule(reactContext));
        modules.add(new ReactUserManagerModule(reactContext));
        modules.add(new ReactVersusManagerModule(reactContext));
        modules.add(new ReactStyleManagerModule(reactContext));
        modules.add(new LoadingIndicatorModule(reactContext));
        modules.add(new LanravoAPIManagerModule(reactContext));
        modules.add(new SettingsModule(reactContext));
        return modules;
    }
}
