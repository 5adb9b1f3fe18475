/* Stand-in for React Native (its JS engine cannot run here): a JS array built by native code. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(WritableMap map);
}
