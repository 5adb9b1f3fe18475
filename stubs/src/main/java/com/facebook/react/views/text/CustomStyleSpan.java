/* Stand-in for React Native (its JS engine cannot run here): the span that carries a JS Text's font
 * family, style and weight. */
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomStyleSpan extends MetricAffectingSpan {

    private final int mStyle;
    private final int mWeight;
    private final String mFontFamily;
    private final AssetManager mAssetManager;

    public CustomStyleSpan(int fontStyle, int fontWeight, String fontFamily, AssetManager assetManager) {
        mStyle = fontStyle;
        mWeight = fontWeight;
        mFontFamily = fontFamily;
        mAssetManager = assetManager;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (mFontFamily != null) {
            paint.setTypeface(ReactFontManager.getInstance().getTypeface(mFontFamily, getStyle(), mAssetManager));
        }
    }

    public int getStyle() {
        return mStyle;
    }

    public int getWeight() {
        return mWeight;
    }

    public String getFontFamily() {
        return mFontFamily;
    }
}
