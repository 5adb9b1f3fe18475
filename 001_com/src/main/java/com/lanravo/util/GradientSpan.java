/*
 * Paints the text it covers with a linear gradient whose length matches the paint's font height.
 * updateDrawState rebuilds the shader only when that height changes and otherwise reapplies the
 * cached one, so one span instance keeps state between draws.
 */
package com.lanravo.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class GradientSpan extends CharacterStyle implements UpdateAppearance {

    private final int[] mColors;
    private final float[] mPositions;
    private final float mAngle;

    private float mHeight;
    private float mEndX;

    private LinearGradient mGradient;

    public GradientSpan(int[] aColors, float aAngle) {
        mPositions = new float[aColors.length];
        mColors = aColors;
        mAngle = aAngle;
    }

    private float getHeight(TextPaint ds) {
        // Height is |descent| + |ascent|. For ascent -15 and descent 5, this gives 20.
        return Math.abs(ds.getFontMetrics().descent) + Math.abs(ds.getFontMetrics().ascent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        float height = getHeight(ds);

        if(height != 0 && height != mHeight) {
            mHeight = height;

            // Stops are evenly spaced; three colors give 0, 0.5 and 1.
            final float dY = 1F / (mColors.length - 1);

            for (int i = 0; i < mColors.length; i++) {
                mPositions[i] = dY * i;
            }

            // The angle tilts the end point sideways. For a height of 20 and an angle of 45, mEndX
            // = 20 × tan(45°) = 20, a diagonal. A zero or negative angle gives a straight vertical
            // gradient.
            if(mAngle > 0) {
                // dx = tan * dy
                // Converting from degrees to rads
                mEndX = (float) (mHeight * Math.tan(Math.PI * mAngle / 180F));
                Timber.d("(%.1f, %.1f)", mEndX, mHeight);
            } else {
                mEndX = 0;
            }

            // CLAMP carries the end colors past the 0 to height band, so lines outside it get a
            // solid color.
            mGradient = new LinearGradient(0, 0, mEndX, mHeight, mColors, null, Shader.TileMode.CLAMP);
        }

        ds.setShader(mGradient);
    }
}
