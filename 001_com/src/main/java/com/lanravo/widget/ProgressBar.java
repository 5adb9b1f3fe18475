/*
 * Shows the application's icon, sized from its intrinsic dimensions within the parent's limits,
 * and keeps a repeating 0-to-100 animator running while attached. Attaching registers a global
 * layout listener that stops and restarts the animator on every layout pass; detaching stops it
 * and unregisters the listener. Each frame stores a progress value and invalidates, which redraws
 * the icon. isAttached, mAnimator and mAnimationStarted are shared across these callbacks.
 */
package com.lanravo.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class ProgressBar extends FrameLayout {

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDrawables();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public ProgressBar(Context context) {
        super(context);
        loadDrawables();
    }
    Drawable appIcon;

    public void loadDrawables() {
        Context c = getContext();
        setWillNotDraw(false);
        // Loaded once here. onMeasure sets its bounds, so it is drawn scaled to the measured size.
        appIcon = c.getPackageManager().getApplicationIcon(c.getApplicationInfo());
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDesiredWidth();

        int height = getDesiredHeight();

        int widthSize = getMeasurement(widthMeasureSpec, width);
        int heightSize = getMeasurement(heightMeasureSpec, height);

        mRect.set(0, 0, widthSize, heightSize);

        appIcon.setBounds(mRect);

        setMeasuredDimension(widthSize, heightSize);
    }

    public int getDesiredHeight() {
        if (appIcon != null) {
            return appIcon.getIntrinsicHeight();
        }
        return 0;
    }

    public int getDesiredWidth() {
        if (appIcon != null) {
            return appIcon.getIntrinsicWidth();
        }
        return 0;
    }

    /**
     * For a 144-pixel icon: EXACTLY 200 gives 200, which stretches the icon; AT_MOST 100 gives
     * 100; UNSPECIFIED gives 144.
     */
    public static int getMeasurement(int measureSpec, int desiredSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch(specMode) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                measurement = desiredSize;
                break;
            default:
                break;
        }
        return measurement;
    }

    Rect mRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (appIcon != null) {
            appIcon.draw(canvas);
        }
    }

    private boolean isAttached;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    protected ValueAnimator mAnimator;
    private boolean mAnimationStarted;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        isAttached = true;
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = getLayoutListener();
        }

        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Stop comes first because startAnimation returns early while mAnimationStarted is
                // set. Each layout pass therefore restarts from 0 with a fresh animator.
                stopAnimation();
                startAnimation();
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps the animator to 100 and fires the update listener once more before the
        // listeners are removed and the animator is dropped.
        stopAnimation();

        if (mGlobalLayoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
        isAttached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Start the indeterminate progress animation.
     */
    public void startAnimation() {
        if (mAnimationStarted) {
            return;
        }

        getProgressAnimation().start();

        mAnimationStarted = true;
    }

    /**
     * Stop the indeterminate progress animation.
     */
    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        // Clearing the reference makes getProgressAnimation build a new animator on the next
        // start.
        mAnimator = null;
        mAnimationStarted = false;
    }

    private int progress;

    /**
     * 100 % 100 = 0, so the end value of one cycle matches the start of the next.
     */
    private void setProgress(int i) {
        // Keep the value below 100
        progress = i % 100;
        invalidate();
    }

    private Animator getProgressAnimation() {
        if (mAnimator != null) {
            return mAnimator;
        }
        mAnimator = ValueAnimator.ofInt(0, 100);
        // One cycle takes 2000 ms at a linear rate and repeats until stopAnimation ends it.
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames that arrive while detached do not touch the view.
                if (isAttached) {
                    setProgress((Integer) animation.getAnimatedValue());
                }
            }
        });
        return mAnimator;
    }
}
