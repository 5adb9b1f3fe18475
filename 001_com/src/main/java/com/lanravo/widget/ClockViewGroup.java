/*
 * Drives two flip digits as a two-digit countdown. init builds ten Digit pairs of top and bottom
 * drawables and loads each once. onAttachedToWindow binds the child views, with the second child
 * as ones and the first as tens. setNumber and decrement first use prepareFlipFlaps to work out
 * which digit views change. setProgress then pushes one shared progress value to those views,
 * either at once or through an ObjectAnimator.
 */
package com.lanravo.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanravo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ClockViewGroup encapsulates a row of {@link ClockDigitView}s; the first digit view holds
 * the ones digit and the second the tens digit.
 */
@SuppressWarnings ("unused")
public class ClockViewGroup extends LinearLayout {

    // Filled in onAttachedToWindow, so both entries are null until the view is attached.
    ClockDigitView[] mDigitViews            = new ClockDigitView[2];
    // Indexed by digit value, 0 to 9.
    ClockDigitView.Digit[] mDigits          = new ClockDigitView.Digit[10];

    private final PointF    mCenter         = new PointF();
    private final RectF     mBounds         = new RectF();

    private float           mProgress;
    private ObjectAnimator  mAnim;
    // Starts at 30 to match the digits bound in onAttachedToWindow, where the tens start at 3 and
    // the ones at 0.
    private int             mCurrentValue   = 30;

    // Digit views whose value changes in the current flip; only these receive the progress value.
    final List<ClockDigitView> mChangingDigits = new ArrayList<>();

    public ClockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(value=21)
    public ClockViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Turning off clipping lets the 3D-rotated flaps draw beyond their child bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        mDigits[0] = new ClockDigitView.Digit(R.drawable.numbers_top_0, R.drawable.numbers_bottom_0);
        mDigits[1] = new ClockDigitView.Digit(R.drawable.numbers_top_1, R.drawable.numbers_bottom_1);
        mDigits[2] = new ClockDigitView.Digit(R.drawable.numbers_top_2, R.drawable.numbers_bottom_2);
        mDigits[3] = new ClockDigitView.Digit(R.drawable.numbers_top_3, R.drawable.numbers_bottom_3);
        mDigits[4] = new ClockDigitView.Digit(R.drawable.numbers_top_4, R.drawable.numbers_bottom_4);
        mDigits[5] = new ClockDigitView.Digit(R.drawable.numbers_top_5, R.drawable.numbers_bottom_5);
        mDigits[6] = new ClockDigitView.Digit(R.drawable.numbers_top_6, R.drawable.numbers_bottom_6);
        mDigits[7] = new ClockDigitView.Digit(R.drawable.numbers_top_7, R.drawable.numbers_bottom_7);
        mDigits[8] = new ClockDigitView.Digit(R.drawable.numbers_top_8, R.drawable.numbers_bottom_8);
        mDigits[9] = new ClockDigitView.Digit(R.drawable.numbers_top_9, R.drawable.numbers_bottom_9);

        Resources res = getResources();
        // Calling the getters caches each drawable inside its Digit, so later draws reuse them
        // instead of loading from resources.
        for (int i = 0; i < 10; i++) {
            mDigits[i].getDrawableUpper(res);
            mDigits[i].getDrawableLower(res);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDigitViews[0] = (ClockDigitView) getChildAt(1);
        mDigitViews[1] = (ClockDigitView) getChildAt(0);
        // These pairs show 30, with each view ready to flip towards 29.
        mDigitViews[0].setDigits(mDigits[0], mDigits[9]);
        mDigitViews[1].setDigits(mDigits[3], mDigits[2]);
        mChangingDigits.add(mDigitViews[0]);
        mChangingDigits.add(mDigitViews[1]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running flip so the animator no longer calls setProgress once the view is
        // detached.
        if (mAnim != null) {
            mAnim.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            mBounds.set(0.0f, 0.0f, r - l, b - t);
            mCenter.set(mBounds.centerX(), mBounds.centerY());
        }
    }

    /**
     * Helper function for Simple Timer countdowns. Used to decrement a single digit.
     */
    public void decrement() {
        prepareFlipFlaps(calculateNextValue());
        // The animator drives the progress property through setProgress, from 0 to 1.
        mAnim = ObjectAnimator.ofFloat(this, "progress", 0.00f, 1.00f);
        mAnim.start();
    }

    public void setNumber(int aNumber) {
        // Jumps straight to the end state of the flip, with no animation.
        prepareFlipFlaps(aNumber);
        setProgress(1.0f);
    }

    /**
     * Set the progress of the flip for the changing digits.
     * Called by the ObjectAnimator started in {@link #decrement()}.
     * @param aPercent precentage of the flip. range from 0.0 to 1.0
     */
    public void setProgress(float aPercent) {
        mProgress = aPercent;
        float p = getNormalizedProgress();
        for (ClockDigitView ff : mChangingDigits) {
            ff.setProgress(p);
        }

        // Digits that do not change are still invalidated so they redraw with the rest.
        for (ClockDigitView ff : mDigitViews) {
            if (!mChangingDigits.contains(ff)) {
                ff.invalidate();
            }
        }
    }

    private float getNormalizedProgress() {
        // Maps progress into 0 to 1 but keeps an exact whole value at 1.0 instead of wrapping to
        // 0: 1.0 % 1 is 0, so it becomes 1.0, while 0.4 stays 0.4 and a negative whole value gives
        // 0.
        float p = mProgress % 1.0f;
        if (p == 0.00f && mProgress != 0.00f) {
            p = mProgress > 0.00f ? 1.00f : 0.00f;
        }
        return p;
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    private void prepareFlipFlaps(int aNewValue) {
        mChangingDigits.clear();

        int newValue = aNewValue;
        int flipIndex = 0;
        int digitChange = 0;

        // Peels off digits from the lowest up, one per view: for 29, view 0 gets 9 and view 1 gets
        // 2. It stops once the remaining value is 0 or both views are used, so 123 shows 23 while
        // mCurrentValue keeps 123.
        for(; newValue > 0 && flipIndex < mDigitViews.length; flipIndex++) {
            digitChange = newValue % 10;
            newValue /= 10;

            if (mDigitViews[flipIndex].setNextDigit(mDigits[digitChange])) {
                mChangingDigits.add(mDigitViews[flipIndex]);
            }
        }

        // Any views left over, such as the tens for 7 or both views for 0, are set to digit 0.
        if (flipIndex < mDigitViews.length) {
            for (int i = flipIndex; i < mDigitViews.length; i++) {
                if (mDigitViews[i].setNextDigit(mDigits[0])) {
                    mChangingDigits.add(mDigitViews[i]);
                }
            }
        }

        mCurrentValue = aNewValue;
    }

    private int calculateNextValue() {
        // Clamps at 0, so decrementing at 0 keeps 0 and no digit changes.
        return Math.max(0, mCurrentValue - 1);
    }
}
