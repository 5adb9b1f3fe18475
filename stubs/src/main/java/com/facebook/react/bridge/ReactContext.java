/* Stand-in for React Native (its JS engine cannot run here): the context of a running React
 * instance. It holds the native modules that the instance created, the activity the host resumed it with,
 * and a record of every event sent to JS through a JS module (see getEmittedEvents), since no JS runs. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<Object[]> mEmittedEvents = Collections.synchronizedList(new ArrayList<Object[]>());
    private boolean mActive;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the instance manager once it has created the modules of its packages. */
    public void initializeWithModules(List<NativeModule> modules) {
        mNativeModules.addAll(modules);
        mActive = true;
    }

    public void destroy() {
        for (NativeModule module : mNativeModules) {
            module.onCatalystInstanceDestroy();
        }
        mActive = false;
        mCurrentActivity = null;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Each call made on the returned JS module is kept as its arguments, e.g. {eventName, data} for emit. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return jsInterface.getName();
                            }
                        }
                        mEmittedEvents.add(args == null ? new Object[0] : Arrays.copyOf(args, args.length));
                        return null;
                    }
                }));
    }

    /** The events sent to JS so far, oldest first, each as {eventName, data}. */
    public List<Object[]> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }
}
