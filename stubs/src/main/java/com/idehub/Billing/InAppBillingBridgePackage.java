/* Stand-in for the React Native in-app billing package (react-native-billing; Google Play billing, not
 * served). There is no Play Store here: a purchase asked for by JS answers UNPAID (rejected as cancelled)
 * and no billing screen is opened, so no activity result belongs to it. */
package com.idehub.Billing;

import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingBridgePackage implements ReactPackage {

    public static class InAppBillingBridge extends ReactContextBaseJavaModule {

        public InAppBillingBridge(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "InAppBillingBridge";
        }

        @ReactMethod
        public void purchase(String productId, String developerPayload, Promise promise) {
            promise.reject("EUNSPECIFIED", "Purchase of " + productId + " cancelled");
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new InAppBillingBridge(reactContext));
        return modules;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No billing screen is ever opened here, so there is no purchase waiting for this result.
    }
}
