/* Stand-in for React Native (its JS engine cannot run here): a JS array passed to native code. */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    double getDouble(int index);

    ReadableMap getMap(int index);
}
