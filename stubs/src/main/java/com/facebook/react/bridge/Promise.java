/* Stand-in for React Native (its JS engine cannot run here): a JS promise handed to a native method. */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
