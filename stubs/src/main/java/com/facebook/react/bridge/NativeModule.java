/* Stand-in for React Native (its JS engine cannot run here): a native module that JS calls by its name. */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();

    /** Called when the React instance that made the module is destroyed. */
    void onCatalystInstanceDestroy();
}
