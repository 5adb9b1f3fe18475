/*
 * Registers a native view under the JavaScript-side name SKZReactBeveledButton and backs each
 * instance with a plain ReactViewGroup that can hold child views.
 */
package com.lanravo.react;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

public class BeveledButtonViewManager extends ViewGroupManager<ReactViewGroup> {

    @Override
    public String getName() {
        return "SKZReactBeveledButton";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }
}
