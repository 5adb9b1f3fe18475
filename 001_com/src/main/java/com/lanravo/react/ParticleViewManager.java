package com.lanravo.react;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * The container of the particle cells of a particle effect.
 */
public class ParticleViewManager extends ViewGroupManager<ReactViewGroup> {

    @Override
    public String getName() {
        // The JavaScript side refers to this view by this exact name.
        return "SKZReactParticleView";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }
}
