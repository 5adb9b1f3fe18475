package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An overlay that paints a single color over the entirety of a given frame
 * except for a series of bounds supplied to the constructor.
 */
@SuppressLint("ViewConstructor")
public class MaskingFrameLayout extends FrameLayout {

    /**
     * Create a new FrameLayout that will paint a mask with particular (and
     * optional) sections stripped out that will be visible over the prior view
     *
     * @param context context
     * @param aMaskColor color to paint over other elements in the context
     * @param aUnMaskAreas removed sections that will not be painted
     */
    public MaskingFrameLayout(Context context, int aMaskColor, Rect... aUnMaskAreas) {
        super(context);

        // FrameLayout skips onDraw by default. Without this line the mask would never be painted.
        setWillNotDraw(false);
        // Draws into a software layer, so CLEAR wipes only this view's pixels and the holes reveal
        // what lies beneath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mMaskColor = aMaskColor;
        // Null varargs give an empty array, which means a full mask with no holes.
        mUnmaskAreas = aUnMaskAreas != null ? aUnMaskAreas : new Rect[0];
        mUnmaskAreaAdjusted = new Rect[mUnmaskAreas.length];
        for (int i = 0; i < mUnmaskAreaAdjusted.length; i++) {
            mUnmaskAreaAdjusted[i] = new Rect();
        }
        mUnmaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mUnmaskPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int[] pos = {0, 0};
            getLocationOnScreen(pos);
            for (int i = 0; i < mUnmaskAreas.length; i++) {
                mUnmaskAreaAdjusted[i].set(mUnmaskAreas[i]);
                // The areas are in screen coordinates and are converted to view-local ones. For
                // example, left 200 in a view at screen x 50 becomes 150.
                mUnmaskAreaAdjusted[i].offset(-pos[0], -pos[1]);
            }
        }
    }

    protected final int mMaskColor;
    protected final Rect[] mUnmaskAreas;
    private final Rect[] mUnmaskAreaAdjusted;
    private final Paint mUnmaskPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: mask first, then the holes, then the children on top.
        canvas.drawColor(mMaskColor);
        for (Rect rect : mUnmaskAreaAdjusted) {
            canvas.drawRect(rect, mUnmaskPaint);
        }

        super.onDraw(canvas);
    }
}
