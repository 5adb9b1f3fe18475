package com.lanravo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

/**
 * A ClockDigitView is a view with a number painted on it. When a digit needs to change value,
 * you need to flip by setting the progress. Steady at 0.0 and 180.0 and all values in between
 * are valid {@link #setProgress(float)} progress.
 */
@SuppressWarnings ("unused")
public class ClockDigitView extends FrameLayout implements Comparable<ClockDigitView> {

    /**
     * A Digit represents a number to display as a flip on a ClockDigit View, and the drawables
     * for the top and bottom of that Digit.
     */
    public static class Digit extends Pair<Integer, Integer> {

        /**
         * Drawables are loaded lazily and cached per Digit, so views that share a Digit also share
         * these drawable instances.
         */
        private final Drawable[] mDrawables = new Drawable[2];

        public Digit(int aDrawableUpper, int aDrawableLower) {
            super(aDrawableUpper, aDrawableLower);
        }

        public Drawable getDrawableUpper(Resources aRes) {
            if (mDrawables[0] == null) {
                return mDrawables[0] = aRes.getDrawable(first);
            } else {
                // onDraw may have left a shadow filter on the cached drawable; clearing it here
                // stops the tint from leaking into the next draw.
                mDrawables[0].clearColorFilter();
                return mDrawables[0];
            }
        }

        public Drawable getDrawableLower(Resources aRes) {
            if (mDrawables[1] == null) {
                return mDrawables[1] = aRes.getDrawable(second);
            } else {
                mDrawables[1].clearColorFilter();
                return mDrawables[1];
            }
        }
    }

    private Resources       mResources;
    private Rect            mBounds       = new Rect();
    private PointF          mCenter       = new PointF();
    private Camera          mCamera       = new Camera();
    private Matrix          mMatrix       = new Matrix();
    private Rect            mBoundsUpper  = new Rect();
    private Rect            mBoundsLower  = new Rect();
    private float           mAngle;

    private Digit           mStartDigit; // always top half
    private Digit           mEndDigit;   // always bottom half

    private boolean         mCurrentTop;
    private Drawable        mCurrentFlap;
    private int             mShadowValue;
    private int             mShadowColor;

    public ClockDigitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockDigitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(value=Build.VERSION_CODES.LOLLIPOP)
    public ClockDigitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mResources = getResources();
        // Places the camera for the 3D flip; a different depth changes how much perspective the
        // flap shows.
        mCamera.setLocation(0, 0, -7.0f);
        setBackgroundColor(0);
    }

    /**
     * Set the progress of a page flip from 0 degrees to 180 degrees.
     * 0-90 represents the start digit flip
     * 90-180 represents the end digit flip
     * Uses the current start and end digits.
     * @param aPercent precentage of the flip. range from 0.0 to 1.0
     */
    public void setProgress(float aPercent) {
        // A negative percent wraps into range, e.g. -0.25 gives -45 and then 135 degrees. Values
        // above 1 are not clamped.
        mAngle = aPercent * 180.0f;
        if (mAngle < 0) {
            mAngle += 180.0f;
        }
        invalidate();
    }

    /**
     * Helper method for incrementally increasing the digits.
     * @return true if the value has changed and a flip animation should begin.
     */
    public boolean setNextDigit(Digit aDigit) {
        // Nothing changes if the requested digit is already fully showing, whether as the end
        // digit at 180 or the start digit at 0.
        if (aDigit.equals(mEndDigit) && mAngle == 180.0f) {
            return false;
        }

        if (aDigit.equals(mStartDigit) && mAngle == 0.0f) {
            return false;
        }

        // The digit now showing becomes the new start: the start digit before halfway and the end
        // digit after. Assumes setDigits ran earlier, otherwise start is null and nothing is set.
        Digit start = (mAngle < 90.0f) ? mStartDigit : mEndDigit;
        setDigits(start, aDigit);
        setProgress(0.0f);
        // Returns false when start and end are equal, so a digit that keeps its value does not
        // flip.
        return !mEndDigit.equals(mStartDigit);
    }

    /**
     * Set the digits to flip between. Must be called before
     * {@link #setProgress(float)} is used.
     * @param aStartDigit Digit representing the antecedent mStartDigit of a mDigits list.
     * @param aEndDigit Digit representing the antecedent mEndDigit of a mDigits list.
     */
    public void setDigits(Digit aStartDigit, Digit aEndDigit) {
        if (aStartDigit == null || aEndDigit == null) {
            return;
        }

        if (aStartDigit.equals(mStartDigit) && aEndDigit.equals(mEndDigit)) {
            return;
        }

        mStartDigit = aStartDigit;
        mEndDigit   = aEndDigit;
    }

    private Drawable getUpperBack() {
        Drawable d = mEndDigit.getDrawableUpper(mResources);
        d.setBounds(mBoundsUpper);
        return d;
    }

    private Drawable getLowerBack() {
        Drawable d = mStartDigit.getDrawableLower(mResources);
        d.setBounds(mBoundsLower);
        return d;
    }

    private Drawable getUpperFlap() {
        Drawable d = mStartDigit.getDrawableUpper(mResources);
        d.setBounds(mBoundsUpper);
        return d;
    }

    private Drawable getLowerFlap() {
        Drawable d = mEndDigit.getDrawableLower(mResources);
        d.setBounds(mBoundsLower);
        return d;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            int w = right - left;
            int h = bottom - top;

            mBounds.set(0, 0, w, h);
            mCenter.set(w / 2.0f, h / 2.0f);
            // Upper and lower halves split at the integer centre; with an odd height, e.g. 51, the
            // top gets rows 0 to 24 and the bottom rows 25 to 50.
            mBoundsUpper.set(0, 0, mBounds.width(), (int) mCenter.y);
            mBoundsLower.set(0, (int) mCenter.y, mBounds.width(), mBounds.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before 90 degrees the upper flap of the start digit falls; after that the lower flap of
        // the end digit lands.
        mCurrentTop = mAngle < 90.0f;

        if (mAngle != 0) {
            Drawable upper = getUpperBack();
            if (mCurrentTop) {
                // The back half darkens by multiplying with a grey from 128 up to 255, e.g. at 45
                // degrees 127 * 0.5 + 128 = 191.
                mShadowValue = (int)(127 * (mAngle / 90.0f)) + 128;
                mShadowColor = Color.argb(255, mShadowValue, mShadowValue, mShadowValue);
                upper.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
            }
            upper.draw(canvas);
        }

        if (mAngle != 180) {
            Drawable lower = getLowerBack();
            if (!mCurrentTop) {
                mShadowValue = (int)(127 * ((180 - mAngle) / 90.0f)) + 128;
                mShadowColor = Color.argb(255, mShadowValue, mShadowValue, mShadowValue);
                lower.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
            }
            lower.draw(canvas);
        }

        mCamera.save();
        // In the second half the flap is shown from its other side, so the angle is taken as 180
        // minus the angle, e.g. 135 becomes 45.
        mCamera.rotateX(mCurrentTop ? -mAngle : 180.0f - mAngle);
        mCamera.getMatrix(mMatrix);
        // Moves the rotation pivot from the origin to the view centre, so the flap turns about the
        // middle line.
        mMatrix.preTranslate(-mCenter.x, -mCenter.y);
        mMatrix.postTranslate(mCenter.x, mCenter.y);
        canvas.concat(mMatrix);
        mCurrentFlap = mCurrentTop ? getUpperFlap() : getLowerFlap();
        mCurrentFlap.draw(canvas);
        mCamera.restore();
    }

    @Override
    public int compareTo(@NonNull ClockDigitView another) {
        // Orders digit views left to right by their position in the layout.
        return getLeft() - another.getLeft();
    }
}
