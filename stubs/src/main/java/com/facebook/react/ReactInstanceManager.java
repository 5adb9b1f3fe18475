/* Stand-in for React Native (its JS engine cannot run here): the host of a React instance. When the
 * first root view is started it creates the native modules and view managers of the packages it was built
 * with (plus the UIManager module over those view managers), then tells its listeners the context is ready,
 * on the main thread as React Native does. No JS bundle is loaded. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {

        void onReactContextInitialized(ReactContext context);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private boolean mUseDeveloperSupport;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        /** The JS engine cannot run here, so no bundle is loaded and these are not kept. */
        public Builder setJSMainModuleName(String jsMainModuleName) {
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final DevSupportManager mDevSupportManager;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ReactApplicationContext mCurrentReactContext;
    private boolean mHasStartedCreatingContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mDevSupportManager = new DevSupportManager(builder.mUseDeveloperSupport);
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    /** There is no JS dev server to offer reload or debugging for, so this only logs. */
    public void showDevOptionsDialog() {
        android.util.Log.i("ReactInstanceManager", "Dev options asked for; no JS dev server here");
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /**
     * JS is told of the back press; with no JS to take it, the host's default back action runs, as it does
     * in React Native when JS does not handle it.
     */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void destroy() {
        mAttachedRootViews.clear();
        mListeners.clear();
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mHasStartedCreatingContext = false;
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (!mHasStartedCreatingContext) {
            mHasStartedCreatingContext = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupReactContext();
                }
            });
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    private void setupReactContext() {
        if (!mHasStartedCreatingContext) {
            // destroyed before the context was made
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        modules.add(new UIManagerModule(reactContext, viewManagers));
        reactContext.initializeWithModules(modules);
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }
}
