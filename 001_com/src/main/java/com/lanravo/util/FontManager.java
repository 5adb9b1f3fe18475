/*
 * Loads typefaces from the app's assets, caches them by filename in one process-wide instance, and
 * builds spannable strings that give a whole string a typeface, one color or a color gradient. The
 * first call to instance creates the singleton from that context's AssetManager. Later calls reuse
 * it and only change the default font when a filename is passed. getFont checks the cache first
 * and falls back to fetchFont. span and changeZStringToZSymbol go through getFont, while the
 * static span builders need no instance.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.lanravo.R;

public class FontManager {

    public static final String Z_SYMBOL_CODE = "\uD83C\uDD69";

    private static FontManager sInstance;

    private AssetManager assets;
    private String defaultFilename;
    private SimpleArrayMap<String, Typeface> fonts = new SimpleArrayMap<>();

    private FontManager() {
    };

    public static FontManager instance(Context aContext) {
        return instance(aContext, null);
    }

    /**
     * Only the first call reads the context, so the AssetManager of that first context is kept for
     * the life of the process. A filename passed on any later call still goes through setDefault.
     */
    public static FontManager instance(Context aContext, String filename) {
        if(sInstance == null) {
            sInstance = new FontManager();
            sInstance.assets = aContext.getAssets();
        }
        if (filename != null) {
            sInstance.setDefault(filename);
        }
        return sInstance;
    }

    /**
     * The default changes only when the font actually loads, so a bad filename leaves the previous
     * default in place.
     */
    public void setDefault(String filename) {
        if(filename != null) {
            if (getFont(filename) != null) {
                this.defaultFilename = filename;
            }
        }
    }

    public String getDefaultFontName() {
        return this.defaultFilename;
    }

    public Typeface getDefaultFont() {
        return getFont(this.defaultFilename);
    }

    /**
     * A hit returns the cached typeface. A miss tries to load from assets every time, because
     * fetchFont stores only fonts that loaded.
     */
    public Typeface getFont(String filename) {
        if (fonts.containsKey(filename)) {
            return fonts.get(filename);
        }

        return fetchFont(filename);
    }

    private Typeface fetchFont(String filename) {
        Typeface type = null;

        // A load failure arrives as a RuntimeException from createFromAsset. It is logged, null is
        // returned and nothing is put in the map.
        try {
            type = Typeface.createFromAsset(assets, filename);
            fonts.put(filename, type);
        } catch (RuntimeException e) {
            Timber.e("Could not find font at '%s'", filename);
            e.printStackTrace();
        }

        return type;
    }

    public static Spannable cashSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string, R.color.cash_top, R.color.cash_bottom);
    }

    public static Spannable zSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string, R.color.z_top, R.color.z_bottom);
    }

    public static Spannable ticketzSpan(Context ctx, CharSequence string) {
        return gradientResourceSpan(ctx, string, R.color.ticketz_top, R.color.ticketz_bottom);
    }

    /**
     * Resolves two color resources into a two-stop gradient at angle 0, which GradientSpan draws
     * straight from top to bottom.
     */
    public static Spannable gradientResourceSpan(Context ctx, CharSequence string, @ColorRes int start, @ColorRes int end) {
        int[] colors = new int[] {
                ctx.getResources().getColor(start),
                ctx.getResources().getColor(end)
        };
        return gradientSpan(string, colors, 0);
    }

    /**
     * The integer array resource can supply any number of gradient stops, in order.
     */
    public static Spannable gradientResourceSpan(Context ctx, CharSequence string, @ArrayRes int colors) {
        int[] c = ctx.getResources().getIntArray(colors);
        return gradientSpan(string, c, 0);
    }

    public static Spannable gradientSpan(CharSequence string, int[] colors, float angle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // The span covers the whole string. With exclusive flags, text later inserted at either
        // edge is left outside it.
        builder.setSpan(new GradientSpan(colors, angle), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public static Spannable colorSpan(CharSequence string, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        builder.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public Spannable span(CharSequence string) {
        return span(string, defaultFilename);
    }

    public Spannable span(CharSequence string, String fontFilename) {
        Typeface font = getFont(fontFilename);
        SpannableStringBuilder builder = new SpannableStringBuilder(string);

        // If the font cannot be loaded, the builder is returned as a plain copy with no span.
        if(font != null) {
            builder.setSpan(new AssetTypefaceSpan(font), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Only the first 'z' or 'Z' is found, case-insensitively. Because the test is startIndex > 0,
     * a z at index 0 or no z at all returns null, so callers must handle null. For "Win 5z",
     * startIndex is 5. The symbol font span is set on char 5, and the replace then swaps in
     * Z_SYMBOL_CODE inside that range.
     */
    public SpannableStringBuilder changeZStringToZSymbol(String baseString) {
        int startIndex = baseString.toLowerCase().indexOf("z");
        SpannableStringBuilder result = null;

        if (startIndex > 0) {
            result = new SpannableStringBuilder(baseString);
            result.setSpan(
                    new AssetTypefaceSpan(getFont("fonts/symbola.otf")), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            result.replace(startIndex, startIndex + 1, Z_SYMBOL_CODE);
        }

        return result;
    }

    /**
     * The empty family name passed to TypefaceSpan is never used for drawing, because both update
     * methods are overridden to apply the held Typeface.
     */
    public static class AssetTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;

        public AssetTypefaceSpan(Typeface type) {
            super("");
            newType = type;
        }

        public Typeface getTypeface() {
            return newType;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeFace(paint, newType);
        }

        /**
         * fake holds the styles the paint's current typeface has that tf lacks, and those are
         * simulated. For example, an old BOLD_ITALIC (3) with a NORMAL tf (0) gives fake 3, so
         * fake bold is turned on and the text is skewed by -0.25 for italic. Fake bold is only
         * ever switched on here, never off.
         */
        static void applyTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();
            int fake = oldStyle & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
