/* Stand-in for React Native (its JS engine cannot run here): work that runs against the native views on the UI thread. */
package com.facebook.react.uimanager;

public interface UIBlock {

    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
