package com.lanravo;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Animates a property of a target object (a view's "alpha", "translationX", "scaleX"...) through
 * the given values.
 */
public final class AlphaAnimator extends ListenableItem {
    private final ObjectAnimator objectAnimator;

    private AlphaAnimator(ObjectAnimator objectAnimator) {
        super(objectAnimator);
        this.objectAnimator = objectAnimator;
    }

    public static AlphaAnimator ofFloat(Object target, String propertyName, float... values) {
        return new AlphaAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static AlphaAnimator create(Object target, String propertyName, float... values) {
        return ofFloat(target, propertyName, values);
    }

    public final AlphaAnimator setDuration(long duration) {
        objectAnimator.setDuration(duration);
        return this;
    }

    /** A count of -1 repeats forever. */
    public final void setRepeatCount(int repeatCount) {
        objectAnimator.setRepeatCount(repeatCount);
    }

    /** 1 restarts each repeat, 2 reverses it. */
    public final void setRepeatMode(int repeatMode) {
        objectAnimator.setRepeatMode(repeatMode);
    }
}
