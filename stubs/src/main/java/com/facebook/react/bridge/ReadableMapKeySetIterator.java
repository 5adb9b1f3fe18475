/* Stand-in for React Native (its JS engine cannot run here): walks the keys of a bridge map. */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
