package com.lanravo;

/**
 * Plays animations together.
 */
public final class AnimatorSet extends ListenableItem {
    private final com.nineoldandroids.animation.AnimatorSet set;

    public AnimatorSet() {
        this(new com.nineoldandroids.animation.AnimatorSet());
    }

    private AnimatorSet(com.nineoldandroids.animation.AnimatorSet set) {
        super(set);
        this.set = set;
    }

    public final void playTogether(ListenableItem... items) {
        com.nineoldandroids.animation.Animator[] animators = new com.nineoldandroids.animation.Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].animator;
        }
        set.playTogether(animators);
    }

    /** Sets the duration of every animation in the set. */
    public final AnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }
}
