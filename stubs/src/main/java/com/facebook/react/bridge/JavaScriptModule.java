/* Stand-in for React Native (its JS engine cannot run here): a module on the JS side that native code calls. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
