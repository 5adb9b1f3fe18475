package com.lanravo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.lanravo.R;
import com.lanravo.util.FontManager;
import com.lanravo.util.GradientTextPaint;

/**
 * FontTextView just adds in some custom Fonts.
 * Also supports gradient text, stroke text, and shadowed text, all of which can be
 * defined in the layout.
 */
public class FontTextView extends AppCompatTextView {

    private FontManager mFontManager;
    private boolean mGradientSetup;

    // Paints
    private final TextPaint restorePaint = new TextPaint();
    private ColorStateList restoreColors;
    private int restoreColor;
    private TextPaint shadowPaint = new TextPaint();
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private boolean hasShadow;
    private Rect mTextBounds = new Rect();
    private GradientTextPaint gradientPaint;
    private float gradientAngle;
    private final TextPaint strokeTextPaint = new TextPaint();
    private int strokeColor;
    private float strokeWidth;
    private boolean paintInvalid;
    private boolean isDrawing;

    /**
     * Constructor
     */
    public FontTextView(Context context) {
        super(context);
        // In the layout editor preview init is skipped, so mFontManager stays null there. setFont
        // also checks edit mode before touching it.
        if (!isInEditMode()) {
            init(context, null);
        }
    }

    /**
     * Constructor
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    /**
     * Constructor
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    @TargetApi(21)
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    /**
     * Init
     */
    private void init(Context context, AttributeSet attrs) {
        // Get the font manager
        mFontManager = FontManager.instance(context);
        // Stays false until onLayout runs with a non-null Layout and applies the gradient shader.
        // Until then every layout pass retries.
        mGradientSetup = false;
        // Store the attributes
        if (attrs != null) {
            // Get the attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
            try {
                // Get the font name
                String fontName = a.getString(R.styleable.Lanravo_FontTextView_font);

                // Set the font
                setFont(fontName);

                // Gradient parameters
                gradientAngle = a.getFloat(R.styleable.Lanravo_FontTextView_gradientAngle, 0.0f);
                int colors = a.getResourceId(R.styleable.Lanravo_FontTextView_gradientColors, 0);
                // A resource id of 0 means the attribute was absent, so no gradient is created.
                if (colors > 0) {
                    setGradient(colors, gradientAngle);
                }

                // Stroke parameters
                strokeColor = a.getColor(R.styleable.Lanravo_FontTextView_strokeColor, Color.BLACK);
                // With the default width of 0 the stroke pass is never built or drawn.
                strokeWidth = a.getDimension(R.styleable.Lanravo_FontTextView_strokeWidth, 0.0f);
            } catch (Exception e) {
                // A failure here leaves any remaining fields at their defaults. The finally block
                // recycles the array either way.
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }

    }

    public void setFont(String fontName) {
        // A null name leaves the current typeface unchanged.
        if (fontName != null && !isInEditMode()) {
            Typeface font = mFontManager.getFont(fontName);
            setTypeface(font);
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    public void setGradient(@ArrayRes int aColorArrayResourceId) {
        setGradient(aColorArrayResourceId, gradientAngle);
    }

    public void setGradient(@ArrayRes int aColorArrayResourceId, float aAngle) {
        int[] colorArray = null;
        // A non-positive id clears the gradient. Array entries that are not colors read as 0.
        if (aColorArrayResourceId > 0) {
            TypedArray rawColorArray = getContext().getResources().obtainTypedArray(aColorArrayResourceId);
            colorArray = new int[rawColorArray.length()];
            for (int i = 0; i < colorArray.length; i++) {
                colorArray[i] = rawColorArray.getColor(i, 0);
            }
            rawColorArray.recycle();
        }
        if (colorArray != null) {
            gradientPaint = new GradientTextPaint(colorArray, aAngle);
            // The setters below only raise flags. The paints are rebuilt from them on the next
            // onLayout, which requestLayout asks for.
            paintInvalid = true;
            requestLayout();
        } else {
            gradientPaint = null;
        }
    }

    /**
     * Just like setGradient but allows for dynamic setting.
     */
    @SuppressWarnings("unused")
    public void setGradientColors(int[] aColorArray) {
        // The angle is always 0 here, unlike setGradient, which falls back to gradientAngle.
        gradientPaint = new GradientTextPaint(aColorArray, 0.0F);
        paintInvalid = true;
        requestLayout();
    }

    /**
     * Takes a color resource id, which setStroke resolves through getColor.
     */
    public void setStrokeColor(@ColorRes int aStrokeColor) {
        setStroke(aStrokeColor, strokeWidth);
    }

    /**
     * Sets the stroke color during runtime.
     */
    @SuppressWarnings("unused")
    public void setStrokeColorToColor(int aStrokeColor) {
        strokeColor = aStrokeColor;
        // The stroke paint is flagged for rebuild only when a stroke will be drawn, i.e. width >
        // 0.
        paintInvalid = strokeWidth > 0.0F;
    }

    public void setStroke(@ColorRes int aStrokeColor, float aStrokeWidth) {
        strokeColor = getContext().getResources().getColor(aStrokeColor);
        strokeWidth = aStrokeWidth;
        paintInvalid = strokeWidth > 0.0F;
    }

    @SuppressWarnings("unused")
    public void setStrokeWidth(float aStrokeWidth) {
        strokeWidth = aStrokeWidth;
        paintInvalid = strokeWidth > 0.0F;
    }

    @SuppressWarnings("unused")
    public void setShadowOffset(int dx, int dy) {
        shadowDx = dx;
        shadowDy = dy;
        // The shadow is enabled only while the radius is positive. Offsets or a color alone do
        // nothing.
        hasShadow = shadowRadius > 0.0F;
        paintInvalid = hasShadow;
    }

    @SuppressWarnings("unused")
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        hasShadow = shadowRadius > 0.0F;
        paintInvalid = hasShadow;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setShadowColor(int color) {
        shadowColor = color;
        hasShadow = shadowRadius > 0.0F;
        paintInvalid = hasShadow;
    }

    @SuppressWarnings("unused")
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        hasShadow = shadowRadius > 0.0F;
        paintInvalid = hasShadow;
    }

    /**
     * Can be overriden in custom subclasses to force another behavior.
     */
    @SuppressWarnings("unused")
    public boolean onPreDraw() {
        // Returning true lets the draw pass go ahead.
        return true;
    }

    /**
     * Prepares the shadow, gradient and stroke paints from the current text paint.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Get the text bounds
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), mTextBounds);

        // Get the layout for some details
        Layout layout = getLayout();

        // Rebuild when the bounds changed, a setter flagged the paints, or the gradient shader was
        // deferred because no Layout existed yet.
        if (changed || paintInvalid || (gradientPaint != null && !mGradientSetup)) {
            if (hasShadow) {
                // Copying the live paint keeps typeface and size identical across the passes.
                shadowPaint.set(getPaint());
                shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            if (gradientPaint != null) {
                gradientPaint.set(getPaint());

                // Apply the shader only once the layout is available
                if (layout != null) {
                    mGradientSetup = true;
                    // Bounds are relative to the baseline, so top is negative. For example, a top
                    // of -30 gives a height of 30 above the baseline.
                    gradientPaint.setup(
                            Math.abs(mTextBounds.top),
                            Math.abs(mTextBounds.right),
                            Math.abs(layout.getTopPadding())
                    );
                }
            }

            if (strokeWidth > 0.0f) {
                strokeTextPaint.set(getPaint());
                strokeTextPaint.setStyle(Paint.Style.STROKE);
                strokeTextPaint.setColor(strokeColor);
                strokeTextPaint.setStrokeWidth(strokeWidth);
            }
            // Cleared even if the gradient setup was deferred. mGradientSetup alone drives that
            // retry.
            paintInvalid = false;
        }
    }

    /**
     * Draw the view.
     *
     * @param canvas The canvas to draw onto.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Prevent recursion
        isDrawing = true;

        // Save the color properties
        restoreColors = getTextColors();
        restoreColor = getCurrentTextColor();
        // Later passes overwrite both the paint and the text color, so both are saved first.
        restorePaint.set(getPaint());

        // Bulk up the shadow
        if (hasShadow) {
            getPaint().set(shadowPaint);
            // The paint is not restored before the following pass, so with a shadow the text is
            // drawn twice with shadowPaint.
            super.onDraw(canvas);
        }

        // Draw the text
        super.onDraw(canvas);

        // Draw the gradient
        if (gradientPaint != null) {
            getPaint().set(gradientPaint);
            super.onDraw(canvas);
        }

        // Replace the paint with the stroke
        if (strokeWidth > 0.0f) {
            getPaint().set(strokeTextPaint);
            // TextView paints with its current text color, so the stroke color must also become
            // the text color.
            setTextColor(strokeColor);
            super.onDraw(canvas);
        }

        // Return paint to normal for selectors (disabled, pressed, etc) and view repainting
        getPaint().set(restorePaint);
        // setTextColor requests an invalidate. isDrawing suppresses it so restoring the color here
        // does not schedule another frame.
        restoreTextColor();

        // Reset prevent recursion
        isDrawing = false;
    }

    /**
     * Ignores invalidation requests made while the view is drawing itself.
     */
    @Override
    public void invalidate() {
        // Without this guard, the setTextColor calls inside onDraw would trigger a redraw on every
        // frame.
        if (!isDrawing) {
            super.invalidate();
        }
    }

    // Utility method to put the right text color back in place
    private void restoreTextColor() {
        if (restoreColors != null) {
            // Restoring the full state list keeps pressed and disabled colors working.
            setTextColor(restoreColors);
        } else {
            setTextColor(restoreColor > 0 ? restoreColor : strokeColor);
        }
    }
}
