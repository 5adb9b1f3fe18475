package com.lanravo.util;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers {@link ExtraDimensionsModule}, which measures the host activity's screen.
 */
public class ExtraDimensionsPackage implements ReactPackage {

    private Activity mActivity;
    private ExtraDimensionsModule mModule;

    public ExtraDimensionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        mModule = new ExtraDimensionsModule(reactContext, mActivity);
        modules.add(mModule);
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * Lets go of the activity, in the package and in its module.
     */
    public void destroy() {
        mActivity = null;
        if (mModule != null) {
            mModule.destroy();
            mModule = null;
        }
    }
}
