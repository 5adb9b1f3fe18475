package com.lanravo.react;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * One particle cell of a particle effect; its image comes from its JS children.
 */
public class ParticleCellManager extends ViewGroupManager<ReactViewGroup> {

    @Override
    public String getName() {
        // The JavaScript side refers to this view by this exact name.
        return "SKZReactParticleCell";
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return new ReactViewGroup(context);
    }
}
