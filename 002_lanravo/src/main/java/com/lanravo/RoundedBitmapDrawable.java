/*
 * Draws a bitmap inside a rounded rectangle by filling that rectangle with a paint whose shader
 * samples the bitmap. The constructor builds the shader and paint once, onBoundsChange sizes the
 * rectangle, and draw fills it.
 */
package com.lanravo;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class RoundedBitmapDrawable extends Drawable {

    private BitmapShader shader;
    private Paint paint;
    private float cornerRadius;
    private int bitmapWidth;
    private int bitmapHeight;
    private RectF bounds;

    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius) {
        // CLAMP repeats the bitmap's edge pixels when the bounds are larger than the bitmap; the
        // bitmap itself is not scaled to fit.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.cornerRadius = cornerRadius;
        paint = new Paint();
        // Anti-aliasing smooths the curved corner edges.
        paint.setAntiAlias(true);
        paint.setShader(shader);
        bounds = new RectF();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the size is kept, so the rectangle starts at the canvas origin, where the shader
        // also places the bitmap's top-left corner.
        this.bounds.set(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getIntrinsicWidth() {
        // The intrinsic size is the bitmap size captured in the constructor.
        return bitmapWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return bitmapHeight;
    }
}
