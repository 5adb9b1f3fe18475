package com.lanravo;

/**
 * The screen capture module. Never enabled, so the modules never start it.
 */
public final class FrameRecorder extends GameModule {
    public FrameRecorder(LanravoContext lanravoContext) {
        super(lanravoContext);
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
