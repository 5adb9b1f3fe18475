package com.lanravo.react;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.lanravo.fragment.dialog.ProgressModalDialog;

/**
 * Lets JS show and hide the SDK's progress modal over the current screen.
 */
public class LoadingIndicatorModule extends ReactContextBaseJavaModule {

    public LoadingIndicatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LoadingIndicator";
    }

    @ReactMethod
    public void show() {
        final Activity activity = getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressModalDialog.show(((FragmentActivity) activity).getSupportFragmentManager());
            }
        });
    }

    @ReactMethod
    public void hide() {
        final Activity activity = getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressModalDialog.dismissAllowStateLoss(((FragmentActivity) activity).getSupportFragmentManager());
            }
        });
    }
}
