/* Stand-in for React Native (its JS engine cannot run here): a JS array built by native code. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushArray(WritableArray array);

    void pushMap(WritableMap map);
}
