/*
 * A Runnable that brings the view set through setView from 0.9 to full alpha while growing its
 * scaleX and scaleY from their current values to 1.2. It reverses what FadeRunnable does to alpha.
 * setView must be called before run.
 */
package com.lanravo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class SnapRunnable implements Runnable {

    private View view;

    public final void setView(View view) {
        this.view = view;
    }

    public final void run() {
        AnimatorSet animatorSet;
        (animatorSet = new AnimatorSet()).playTogether(new Animator[] {
                ObjectAnimator.ofFloat(this.view, "alpha", new float[] {0.9f, 1.0f}),
                ObjectAnimator.ofFloat(this.view, "scaleX", new float[] {1.2f}),
                ObjectAnimator.ofFloat(this.view, "scaleY", new float[] {1.2f})
        });
        // No duration is set, so each animator uses its default length instead of jumping as
        // FadeRunnable does.
        animatorSet.start();
    }
}
