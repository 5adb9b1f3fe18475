/* Stand-in for the React Native random bytes package (react-native-randombytes, not served): its module
 * "RNRandomBytes" answers JS with secure random bytes, base64-encoded. */
package com.bitgo.randombytes;

import android.util.Base64;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class RandomBytesPackage implements ReactPackage {

    public static class RandomBytesModule extends ReactContextBaseJavaModule {

        private final SecureRandom mRandom = new SecureRandom();

        public RandomBytesModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "RNRandomBytes";
        }

        @ReactMethod
        public void randomBytes(int size, Callback success) {
            byte[] bytes = new byte[size];
            mRandom.nextBytes(bytes);
            success.invoke(null, Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RandomBytesModule(reactContext));
        return modules;
    }
}
