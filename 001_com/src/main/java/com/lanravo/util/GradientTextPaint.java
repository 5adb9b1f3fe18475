/*
 * A text paint, antialiased with a black base color, whose shader is a linear gradient across a
 * width × height box at a set angle. Callers must call setup with the box size before drawing.
 * setup rebuilds the gradient only when height or offset changes, so a new width alone keeps the
 * old gradient. It applies the cached shader on every call.
 */
package com.lanravo.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;

public class GradientTextPaint extends TextPaint {

    private final int[] mColors;
    private final float[] mPositions;
    private final float mAngle;

    private float mWidth;
    private float mHeight;
    private float mOffset;

    private LinearGradient mGradient;

    public GradientTextPaint(int[] aColors, float aAngle) {
        mPositions = new float[aColors.length];
        mColors = aColors;
        mAngle = aAngle;

        setAntiAlias(true);
        setColor(0xFF000000);
    }

    private float getHeight(TextPaint ds) {
        return Math.abs(ds.getFontMetrics().descent) + Math.abs(ds.getFontMetrics().ascent);
    }

    public void setup(float height, float width, float offset) {
        if(height != 0 && (height != mHeight || offset != mOffset)) {
            mHeight = height;
            mWidth = width;
            mOffset = offset;

            // Computes the proper angle in the +/- 180 degrees range

            int angle = ((int)mAngle + 180) % 360;

            if(angle < 0) {
                angle += 360;
            }

            angle = angle - 180;

            double theta = (((double) angle) / 180D) * Math.PI;

            double x = Math.sin(theta);
            double y = Math.cos(theta);

            double slope = height / width;

            int startX, endX, startY, endY;

            // In case y IS 0, we don't want 0/0 values

            if(y == 0 || (Math.abs((height / 2f) / x) < Math.abs((width / 2f) / y))) {
                startX = (int) (y * Math.abs((height / 2f) / x));
                startY = (int) (x * Math.abs((height / 2f) / x));
            } else {
                startX = (int) (y * Math.abs((width / 2f) / y));
                startY = (int) (x * Math.abs((width / 2f) / y));
            }

            // The end point mirrors the start through the center, and both then shift by half the
            // box. At angle 0 the gradient runs from (w, h/2) to (0, h/2).
            endX = -startX;
            endY = -startY;

            startX = (int)(startX + (width / 2));
            endX = (int)(endX + (width / 2));

            startY = (int)(startY + (height / 2));
            endY = (int)(endY + (height / 2));

            mGradient = new LinearGradient(startX, startY, endX, endY, mColors, null, Shader.TileMode.CLAMP);
        }

        setShader(mGradient);
    }
}
