package com.lanravo.react;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * A play button; its look comes from its JS children, so it is a plain view group.
 */
public class PlayButtonViewManager extends ViewGroupManager<ReactViewGroup> {

    @Override
    public String getName() {
        // The JavaScript side refers to this view by this exact name.
        return "SKZReactPlayButton";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }
}
