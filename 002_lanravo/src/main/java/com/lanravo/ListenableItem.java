package com.lanravo;

import com.nineoldandroids.animation.Animator;

/**
 * An animation that tells its change listeners when it starts (attached), repeats (update) and
 * ends (detached).
 */
public abstract class ListenableItem {

    public interface ChangeListener {
        void onAttached(ListenableItem item);

        void onDetached(ListenableItem item);

        void onUpdate();
    }

    final Animator animator;

    ListenableItem(Animator animator) {
        this.animator = animator;
    }

    public final void addListener(final ChangeListener listener) {
        final ListenableItem item = this;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAttached(item);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onDetached(item);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onUpdate();
            }
        });
    }

    /** Starts the animation. */
    public final void onStart() {
        animator.start();
    }

    public final void start() {
        animator.start();
    }

    /** Ends the animation at its end values. */
    public final void stop() {
        animator.end();
    }

    /** Stops the animation where it is. */
    public final void pause() {
        animator.cancel();
    }
}
