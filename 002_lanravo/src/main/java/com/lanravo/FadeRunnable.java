/*
 * A Runnable that dims the view set through setView to 0.9 alpha and sets its scaleX and scaleY to
 * 1.0. Each single-value animator starts from the property's current value. setView must be called
 * before run.
 */
package com.lanravo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeRunnable implements Runnable {

    private View view;

    public final void setView(View view) {
        this.view = view;
    }

    public final void run() {
        AnimatorSet animatorSet;
        (animatorSet = new AnimatorSet()).playTogether(new Animator[] {
                ObjectAnimator.ofFloat(this.view, "alpha", new float[] {1.0f, 0.9f}),
                ObjectAnimator.ofFloat(this.view, "scaleX", new float[] {1.0f}),
                ObjectAnimator.ofFloat(this.view, "scaleY", new float[] {1.0f})
        });
        // A duration of 0 applies the end values at once instead of animating.
        animatorSet.setDuration(0L).start();
    }
}
