/* Stand-in for React Native (its JS engine cannot run here): a bridge array, kept in a plain Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements ReadableArray {

    final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mValues.get(index)).doubleValue();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mValues) {
            result.add(toJava(value));
        }
        return result;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        } else if (value instanceof ReadableNativeArray) {
            return ((ReadableNativeArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
