package com.lanravo;

import com.nineoldandroids.animation.Animator;

/**
 * An animation that tells its change listeners when it starts, repeats and ends.
 */
public abstract class ListenableItem {

    public interface ChangeListener {
        void onAnimationStart(ListenableItem item);

        void onAnimationEnd(ListenableItem item);

        void onAnimationRepeat();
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
                listener.onAnimationStart(item);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(item);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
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
