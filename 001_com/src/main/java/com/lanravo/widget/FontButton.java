package com.lanravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanravo.R;
import com.lanravo.util.FontManager;

/**
 * A Button in one of the SDK's fonts, named by the same font attribute as {@link FontTextView}.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_FontTextView);
        try {
            String fontName = a.getString(R.styleable.Lanravo_FontTextView_font);
            // A button without the attribute keeps the theme's typeface.
            if (fontName != null) {
                setTypeface(FontManager.instance(context).getFont(fontName));
            }
        } finally {
            a.recycle();
        }
    }
}
