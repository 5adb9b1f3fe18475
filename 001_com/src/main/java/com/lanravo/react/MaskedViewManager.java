package com.lanravo.react;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * Makes a view that shows its children through a mask: the first child is the mask, and the
 * other children show only where the mask is opaque.
 */
public class MaskedViewManager extends ViewGroupManager<MaskedViewManager.MaskedView> {

    @Override
    public String getName() {
        // The JavaScript side refers to this view by this exact name.
        return "SKZReactMaskedView";
    }

    @Override
    public MaskedView createViewInstance(ThemedReactContext context) {
        return new MaskedView(context);
    }

    public static class MaskedView extends ReactViewGroup {

        private final Paint mMaskPaint = new Paint();

        public MaskedView(Context context) {
            super(context);
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            long drawingTime = getDrawingTime();
            int contentLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            for (int i = 1; i < getChildCount(); i++) {
                drawChild(canvas, getChildAt(i), drawingTime);
            }
            // Drawn with DST_IN, the mask keeps the content only where the mask has alpha.
            int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), mMaskPaint);
            drawChild(canvas, getChildAt(0), drawingTime);
            canvas.restoreToCount(maskLayer);
            canvas.restoreToCount(contentLayer);
        }
    }
}
