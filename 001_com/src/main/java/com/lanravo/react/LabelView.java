/*
 * A React Native text view that shrinks its font to fit its bounds and paints extra layers: a
 * shadow pass, a gradient fill, a stroke outline and a blurred inner shadow. Fitting runs after
 * setText, text changes, size changes and line-limit changes. adjustTextSize measures the space
 * inside the compound padding, and efficientTextSizeSearch then looks up or binary-searches a size
 * between mMinTextScale times the maximum and the maximum. The size tester measures each candidate
 * with a private copy of the paint. Paint setters only store values and mark the paints invalid,
 * and onLayout and onDraw rebuild the derived paints from the current text paint.
 */
package com.lanravo.react;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.facebook.react.views.text.CustomStyleSpan;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.react.views.text.ReactTextView;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

import java.lang.reflect.Method;

public class LabelView extends ReactTextView {

    /**
     * Snapshot of the view paint taken at the start of onDraw, so each layer can put the paint
     * back afterwards.
     */
    private final TextPaint restorePaint = new TextPaint();

    private static final int NO_LINE_LIMIT = -1;

    /**
     * Measuring copy of the text paint; the size tester changes its size freely without touching
     * the paint used for drawing.
     */
    private TextPaint mPaint;

    private MetricAffectingSpan mMetricAffectingSpan;
    private SpannableStringBuilder mSpannableStringBuilder;

    /**
     * mMaxTextSize is in pixels and is the top of the search; the floor is mMaxTextSize *
     * mMinTextScale, e.g. 40 px * 0.4 = 16 px.
     */
    private float mMaxTextSize, mMinTextSize, mSpacingMult = 1.0f, mSpacingAdd = 0.0f, mMinTextScale = 0.4f;

    /**
     * Width inside the compound padding, set by adjustTextSize before each search and used by the
     * tester as the StaticLayout width.
     */
    private int mWidthLimit;

    private static final int NO_COLOR_SET = 0;

    private boolean mEnableSizeCache = true;
    /**
     * adjustTextSize does nothing until initialize has created the cache and rectangles it depends
     * on.
     */
    private boolean mInitiallized;

    private boolean mAdjustFontSizeToFit = true;

    private int mMaxLines;
    private ColorStateList restoreColors;
    private int restoreColor;
    private FontManager mFontManager;
    private boolean mIsDrawing;

    /**
     * A result of 0 counts as fitting in binarySearch, just like a negative result.
     */
    private interface SizeTester {
        /**
         * 
         * @param suggestedSize
         *            Size of text to be tested
         * @param availableSpace
         *            available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         *         text, it takes less space than {@code availableSpace}, > 0
         *         otherwise
         */
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Reused bounds of the measured candidate; left and top stay at 0, so right and bottom hold
     * its width and height.
     */
    private RectF mTextRect = new RectF();
    private RectF mAvailableSpaceRect;
    /**
     * Fitted size per text length. A 0 means no entry, because SparseIntArray.get returns 0 for
     * missing keys.
     */
    private SparseIntArray mTextCachedSizes;
    /**
     * Resolved once by getTypeface and then kept.
     */
    private Typeface mTypeface;

    private PointF mInnerShadowOffset = new PointF(0.0f, 0.0f);
    private Paint mStrokeTextPaint = new TextPaint();
    /**
     * When non-null, onDraw draws the text with this paint instead of the normal fill.
     */
    private GradientTextPaint mGradientPaint;
    private float mGradientAngle = 90.0f;
    private float mInnerShadowBlur;
    private BlurMaskFilter mBlurMaskFilter;
    private Paint mShadowPaint;
    private boolean mHasShadow;
    private int mInnerShadowColor;
    private int mStrokeColor;
    private float mStrokeWidth;
    private int[] mGradientColors;
    /**
     * Set by the paint setters; onLayout rebuilds the shadow and stroke paints and then clears it.
     */
    private boolean mPaintIsInvalid;

    public LabelView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // Takes the current text size as the search maximum.
        mPaint = new TextPaint(getPaint());
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();
        // A line limit of 0 is treated as unset and becomes NO_LINE_LIMIT.
        if (mMaxLines == 0) {
            mMaxLines = NO_LINE_LIMIT;
        }
        mInitiallized = true;
    }

    public void setAdjustsFontSizeToFit(boolean aAdjustFontSizeToFit){
        mAdjustFontSizeToFit = aAdjustFontSizeToFit;
        reAdjust();
    }

    /**
     * The colors are kept so that setGradientAngle can rebuild the paint with a new angle.
     */
    public void setGradientColors(int[] aGradientColors) {
        mGradientColors = aGradientColors;
        mGradientPaint = new GradientTextPaint(aGradientColors, mGradientAngle);
        mPaintIsInvalid = true;
    }

    public void setGradientAngle(float aGradientAngle) {
        mGradientAngle = aGradientAngle;
        // The paint is rebuilt only when colors came from setGradientColors; setGradient does not
        // store its colors in mGradientColors.
        if (mGradientColors != null) {
            mGradientPaint = new GradientTextPaint(mGradientColors, mGradientAngle);
            mPaintIsInvalid = true;
        }
    }

    /**
     * Takes a color resource id, resolves it through setStroke and keeps the current width.
     */
    public void setStrokeColor(@ColorRes int aStrokeColor) {
        setStroke(aStrokeColor, mStrokeWidth);
    }

    public void setStrokeColorToColor(int aStrokeColor) {
        mStrokeColor = aStrokeColor;
        // The paint is marked invalid only when a stroke width is set, since onLayout skips the
        // stroke paint otherwise.
        mPaintIsInvalid = (mStrokeWidth > 0f);
    }

    public void setStroke(@ColorRes int aStrokeColor, float aStrokeWidth){
        mStrokeColor = getContext().getResources().getColor(aStrokeColor);
        mStrokeWidth = aStrokeWidth;
        mPaintIsInvalid = (mStrokeWidth > 0f);
    }

    public void setStrokeWidth(float aStrokeWidth){
        mStrokeWidth = aStrokeWidth;
        mPaintIsInvalid = (mStrokeWidth > 0f);
    }

    /**
     * Reads the colors from an array resource and builds the gradient with mGradientAngle. An id
     * of 0 or below clears the gradient, and unreadable entries become NO_COLOR_SET.
     */
    public void setGradient(@ArrayRes int aColorArrayResourceId, float aAngle) {
        int[] gradientColors = null;
        if (aColorArrayResourceId > 0) {
            TypedArray gradientArray = getContext().getResources().obtainTypedArray(aColorArrayResourceId);
            gradientColors = new int[gradientArray.length()];
            for (int i = 0; i < gradientColors.length; i++) {
                gradientColors[i] = gradientArray.getColor(i, NO_COLOR_SET);
            }
            gradientArray.recycle();
        }
        if (gradientColors != null) {
            mGradientPaint = new GradientTextPaint(gradientColors, mGradientAngle);
            mPaintIsInvalid = true;
        } else {
            mGradientPaint = null;
        }
    }

    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom){
        super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
        // On a bounds change or after a paint setter, the derived paints are copied from the
        // current text paint, so they pick up the fitted size and typeface.
        if (aChanged || mPaintIsInvalid) {
            if (mHasShadow) {
                mShadowPaint.set(getPaint());
                mShadowPaint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            }
            if (mStrokeWidth > 0) {
                mStrokeTextPaint.set(getPaint());
                mStrokeTextPaint.setStyle(Paint.Style.STROKE);
                mStrokeTextPaint.setColor(mStrokeColor);
                mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            }
            mPaintIsInvalid = false;
        }
    }

    /**
     * Returns -1 when the text at suggestedSize fits in availableSpace and 1 when it does not;
     * binarySearch relies on larger sizes never fitting better.
     */
    private final SizeTester mSizeTester = new SizeTester() {

        @Override
        @TargetApi(16)
        public int onTestSize(int suggestedSize, RectF availableSpace) {

            mPaint.setTextSize(suggestedSize);
            String text = getText().toString();
            // Compares against the overridden getMaxLines, which returns mMaxLines.
            boolean singlecline = getMaxLines() == 1;
            if (singlecline) {
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text) + mTextRect.left;
                // a single line only has to fit horizontally
                if (mTextRect.width() <= availableSpace.width()) {
                    return -1;
                }
                return 1;
            }

            // Multi-line text is wrapped at mWidthLimit with the view's line spacing, so overflow
            // mostly shows up as extra lines or extra height.
            StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);

            // return early if we have more lines
            if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) {
                return 1;
            }
            mTextRect.bottom = layout.getHeight();

            // Width of the widest line, truncated to int.
            int maxWidth = -1;
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            }
            mTextRect.right = maxWidth;

            mTextRect.offsetTo(0, 0);
            // contains needs both width and height to fit; e.g. a 120 px tall layout in a 100 px
            // high space returns 1.
            if (availableSpace.contains(mTextRect)) {
                // may be too small, don't worry we will find the best match
                return -1;
            }

            // else, too big
            return 1;
        }
    };

    private void reAdjust() {
        adjustTextSize(getText().toString());
    }

    private void adjustTextSize(String string) {
        if (!mInitiallized) {
            return;
        }
        if (!mAdjustFontSizeToFit) {
            return;
        }
        // For example, a 40 px maximum with scale 0.4 searches from 16 to 40 px.
        int startSize = (int) (mMaxTextSize * mMinTextScale);
        // Measured sizes are used here. Before the first measure the space is empty, and the
        // search returns the maximum size.
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        // Calls the superclass directly, because the override of setTextSize(int, float) would
        // reset mMaxTextSize, clear the cache and start another fit.
        super.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) mMaxTextSize, mSizeTester, mAvailableSpaceRect)
        );
    }

    /**
     * Returns the cached size for this text length when there is one; otherwise it searches and
     * caches the result. Texts of equal length share a result, e.g. "WWWW" and "iiii".
     */
    private int efficientTextSizeSearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        if (!mEnableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        if (availableSpace.isEmpty()) {
            return end;
        }

        int maxSize = end;
        String text = getText().toString();

        // sizes are cached per text length
        int key = text == null ? 0 : text.length();

        int size = mTextCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        // The first metric-affecting span from setSpannableStringBuilder applies its measure state
        // to mPaint before measuring.
        if(mMetricAffectingSpan != null){
            mMetricAffectingSpan.updateMeasureState(mPaint);
        }

        size = binarySearch(start, end, sizeTester, availableSpace);
        // Cached before setSpannableTextSize. That method calls setText, which runs this method
        // again, and the cache hit stops that second pass from searching again.
        mTextCachedSizes.put(key, size);

        // When the fit is below the maximum, the size span is rewritten and the view is shifted by
        // the change in glyph top.
        if(size != maxSize){
            setSpannableTextSize(size);
            shiftView(maxSize, size);
        }
        return size;
    }

    /**
     * Returns hi when the largest size fits, and lo when the smallest already overflows. Otherwise
     * it returns the largest fitting size in between, keeping lastBest as a fitting size and hi as
     * a size that does not fit.
     */
    private static int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        int lo = start;
        int hi = end;
        if (availableSpace.isEmpty()) {
            return hi;
        }
        if(sizeTester.onTestSize(hi, availableSpace) <= 0){
            return hi;
        }
        if(sizeTester.onTestSize(lo, availableSpace) >= 0){
            return lo;
        }
        // Example with 16..40 where 25 is the last size that fits: mid 28 fails (hi 28), mid 22
        // fits (lo 23), mid 25 fits (lo 26), mid 27 fails, mid 26 fails, so the result is 25.
        int lastBest = lo++;
        while (lo < hi) {
            // The unsigned shift halves the sum correctly even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (sizeTester.onTestSize(mid, availableSpace) <= 0) {
                lastBest = mid;
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // largest size found that still fits
        return lastBest;
    }

    /**
     * Moves the view by the change in glyph top between the two sizes; e.g. tops of -30 at 40 px
     * and -12 at 16 px move it down 18 px. mPaint keeps the new size afterwards.
     */
    private void shiftView(int from, int to){
        if (from == to){
            return;
        }
        Rect rectFrom = new Rect();
        Rect rectTo = new Rect();

        String text = getText().toString();

        mPaint.setTextSize(from);
        mPaint.getTextBounds(text, 0, text.length(), rectFrom);

        mPaint.setTextSize(to);
        mPaint.getTextBounds(text, 0, text.length(), rectTo);

        int tMoveTop = rectTo.top-rectFrom.top;
        offsetTopAndBottom(tMoveTop);
    }

    /**
     * Replaces the first AbsoluteSizeSpan with one covering the whole builder at the fitted pixel
     * size, then resets the text. Nothing happens without a size span or when the span already has
     * that size.
     */
    private void setSpannableTextSize(int size){
        if(mSpannableStringBuilder != null){
            AbsoluteSizeSpan[] spans = mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), AbsoluteSizeSpan.class);
            if(spans.length > 0 && spans[0].getSize() != size){
                mSpannableStringBuilder.removeSpan(spans[0]);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, false);
                mSpannableStringBuilder.setSpan(span, 0, mSpannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type){
        super.setText(text, type);
        // A null text skips fitting; the superclass still receives it.
        if (text != null) {
            adjustTextSize(text.toString());
        }
    }

    /**
     * Keeps the builder so fitted sizes can be written back into it, and remembers its first
     * metric-affecting span. A builder without such spans leaves the previous span in place.
     */
    public void setSpannableStringBuilder(SpannableStringBuilder sb){
        mSpannableStringBuilder = sb;
        MetricAffectingSpan[] spans =
                mSpannableStringBuilder.getSpans(0, mSpannableStringBuilder.length(), MetricAffectingSpan.class);

        if(spans.length > 0){
            mMetricAffectingSpan = spans[0];
        }

    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // The size is treated as sp and converted to pixels for the search maximum; e.g. 20 sp at
        // a scaled density of 2 gives 40 px. Cached sizes depend on the maximum, so they are
        // cleared.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mTextCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // The limit is kept here because the size tester reads it through the overridden
        // getMaxLines.
        mMaxLines = maxlines;
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        mMaxLines = lines;
        reAdjust();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        // Falls back to system resources when there is no context.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        // With fitting on, the requested size becomes only the maximum; adjustTextSize applies the
        // fitted size instead.
        if (!mAdjustFontSizeToFit) {
            super.setTextSize(unit, size);
        }
        mTextCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored for the tester's StaticLayout; changing it does not start a refit.
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        reAdjust();
    }

    /**
     * Sets the search floor as a fraction of the maximum size.
     */
    public void setMinTextScale(float pScale){
        mMinTextScale = pScale;
        reAdjust();
    }

    public void setInnerShadowBlur(float aInnerShadowBlur) {
        mInnerShadowBlur = aInnerShadowBlur;
        // An INNER blur used by the inner-shadow pass in onDraw, which runs only when the blur is
        // above 0.
        mBlurMaskFilter = new BlurMaskFilter(mInnerShadowBlur, BlurMaskFilter.Blur.INNER);
        mPaintIsInvalid = true;
    }

    public void setInnerShadowColor (int aShadowColor) {
        mInnerShadowColor = aShadowColor;
        mPaintIsInvalid = true;
    }

    public void setInnerShadowOffset(PointF aInnerShadowOffset) {
        mInnerShadowOffset = aInnerShadowOffset;
        mPaintIsInvalid = true;
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    /**
     * Only the color of this paint is read: onDraw first runs a normal draw with the view paint
     * set to that color.
     */
    public void setTextShadowColor(int aColor) {
        mShadowPaint = new Paint();
        mShadowPaint.setColor(aColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn in this order: shadow pass, gradient or normal fill, stroke outline,
        // inner shadow. The paint snapshot is restored after the passes that change it.
        Layout layout = getLayout();

        // No layout has been built yet, so TextView's hidden assumeLayout is invoked by
        // reflection. If that fails, a normal draw runs and the layers below use whatever
        // getLayout then returns.
        if (layout == null) {
            // force TextView to build its layout through the hidden assumeLayout()
            Method m = null;
            try {
                Class<?> c = Class.forName("android.widget.TextView");
                m = c.getDeclaredMethod("assumeLayout");
                m.setAccessible(true);
                m.invoke(this);
            } catch (Exception e) {
                super.onDraw(canvas);
                e.printStackTrace();
            }
            layout = getLayout();
        }
        mIsDrawing = true;

        restoreColors = getTextColors();
        restoreColor = getCurrentTextColor();
        restorePaint.set(getPaint());

        if (mShadowPaint != null) {
            getPaint().setColor(mShadowPaint.getColor());
            super.onDraw(canvas);
            getPaint().set(restorePaint);
        }
        if (mGradientPaint != null && layout!=null) {
            // The gradient draws each line of the layout on its own baseline.
            mGradientPaint.setTypeface(getTypeface());
            for (int i = 0; i < layout.getLineCount(); i++) {
                // getLineVisibleEnd leaves out trailing whitespace, so trailing spaces are not
                // drawn with the gradient.
                canvas.drawText(layout.getText(), layout.getLineStart(i), layout.getLineVisibleEnd(i), layout.getLineLeft(i), layout.getLineBaseline(i), mGradientPaint);
            }
        } else {
            super.onDraw(canvas);
        }

        if (mStrokeWidth > 0) {
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setStrokeWidth(mStrokeWidth);
            mStrokeTextPaint.setColor(mStrokeColor);

            mStrokeTextPaint.setTypeface(getTypeface());
            mStrokeTextPaint.setMaskFilter(null);
            if(layout!=null) {
                // The stroke is drawn as one run at the left padding on the first line's baseline,
                // so it outlines the whole text as if it were a single line.
                canvas.drawText(getText().toString(), getPaddingLeft(), layout.getLineBaseline(0), mStrokeTextPaint);
            }
        }

        if (mInnerShadowBlur > 0) {
            mStrokeTextPaint.set(getPaint());
            mStrokeTextPaint.setMaskFilter(mBlurMaskFilter);
            mStrokeTextPaint.setStyle(Paint.Style.STROKE);
            mStrokeTextPaint.setColor(mInnerShadowColor);
            mStrokeTextPaint.setTypeface(getTypeface());
            // The stroke width is the geometric mean of the offset components; e.g. an offset of
            // (2, 8) gives a width of 4.
            mStrokeTextPaint.setStrokeWidth((float) Math.sqrt(mInnerShadowOffset.x * mInnerShadowOffset.y));
            if(layout!=null) {
                canvas.drawText(getText().toString(), getPaddingLeft(), layout.getLineBaseline(0), mStrokeTextPaint);
            }
        }

        // Leaves the view paint as it was before onDraw for the next measure or draw.
        getPaint().set(restorePaint);

        mIsDrawing = false;
    }

    private void restoreTextColor(){
        if(restoreColors != null){
            setTextColor(restoreColors);
        }
        else {
            setTextColor(restoreColor > 0?restoreColor:mStrokeColor);
        }
    }

    /**
     * Resolved on first use from the first CustomStyleSpan in the text, using its family and style
     * through ReactFontManager. Without such a span it returns null and tries again on the next
     * call.
     */
    public Typeface getTypeface(){
        if(mTypeface == null){
            SpannableString sb = new SpannableString(getText());
            try {
                CustomStyleSpan[] spans = (CustomStyleSpan[]) sb.getSpans(0, getText().length(), Class.forName("com.facebook.react.views.text.CustomStyleSpan"));
                if(spans.length > 0){
                    CustomStyleSpan css = spans[0];
                    String family = css.getFontFamily();
                    int weight = css.getWeight();
                    int style = css.getStyle();

                    mTypeface = ReactFontManager.getInstance().getTypeface(family, style, getContext().getAssets());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return mTypeface;

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        reAdjust();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes belong to the old bounds, so they are cleared before refitting.
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            reAdjust();

            // With a non-zero height, the gradient paint is copied from the fitted text paint and
            // set up with height, width and 0.2 times the height, e.g. 10 for a 50 px tall view.
            if (h != 0) {
                if (mGradientPaint != null) {
                    mGradientPaint.set(getPaint());
                    mGradientPaint.setup(h, w, h*0.2f);
                }
            }
        }
    }

}
