/* Stand-in for React Native (its JS engine cannot run here): the networking module ("RCTNetworking")
 * that JS fetch goes through; it takes its client from OkHttpClientProvider when made. */
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import okhttp3.OkHttpClient;

public class NetworkingModule extends ReactContextBaseJavaModule {

    private final OkHttpClient mClient;

    public NetworkingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mClient = OkHttpClientProvider.getOkHttpClient();
    }

    @Override
    public String getName() {
        return "RCTNetworking";
    }
}
