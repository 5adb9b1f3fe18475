/* Stand-in for React Native (its JS engine cannot run here): the UI manager module. It keeps the view
 * managers of the instance's packages; createView makes a view for a component name as JS would ask
 * (layout and props are not modelled), and UI blocks run on the UI thread against the views made so far. */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final List<ViewManager> mViewManagers;
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        mViewManagers = viewManagers;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    @ReactMethod
    public void createView(final int tag, final String className) {
        for (final ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(className)) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getCurrentActivity();
                        ThemedReactContext themedContext = new ThemedReactContext(getReactApplicationContext(),
                                activity != null ? activity : getReactApplicationContext());
                        mNativeViewHierarchyManager.addView(tag, (View) viewManager.createView(themedContext));
                    }
                });
                return;
            }
        }
        throw new IllegalArgumentException("No ViewManager defined for class " + className);
    }

    public void addUIBlock(final UIBlock block) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                block.execute(mNativeViewHierarchyManager);
            }
        });
    }
}
