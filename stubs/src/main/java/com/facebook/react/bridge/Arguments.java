/* Stand-in for React Native (its JS engine cannot run here): makes empty bridge maps and arrays. */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
