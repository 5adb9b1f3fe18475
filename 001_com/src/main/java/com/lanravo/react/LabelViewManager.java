package com.lanravo.react;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/**
 * Makes the SDK's {@link LabelView} (gradient, stroke and fit-to-size text) for JS.
 */
public class LabelViewManager extends ViewManager<LabelView> {

    @Override
    public String getName() {
        // The JavaScript side refers to this view by this exact name.
        return "SKZReactLabel";
    }

    @Override
    public LabelView createViewInstance(ThemedReactContext context) {
        return new LabelView(context);
    }
}
