/* Stand-in for React Native (its JS engine cannot run here): makes an interceptor for the networking module's client. */
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

public interface NetworkInterceptorCreator {

    Interceptor create();
}
