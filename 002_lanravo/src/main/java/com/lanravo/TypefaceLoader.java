package com.lanravo;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the SDK's fonts from the assets by name: "AVENIR_ROMAN" is read from
 * "fonts/avenir_roman.ttf", and so on for AVENIR_BLACK and HELVETICA_LIGHT. Loaded typefaces are
 * kept until onComplete; a name without a font file gives null.
 */
public final class TypefaceLoader implements LanravoContext.Callback {
    private Context context;
    private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public TypefaceLoader(Context context) {
        this.context = context;
    }

    public final synchronized Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + name.toLowerCase(Locale.US) + ".ttf");
                typefaces.put(name, typeface);
            } catch (RuntimeException e) {
                com.lanravo.android.client.Analytics.logWarn("LANRAVO", "No font for " + name);
            }
        }
        return typeface;
    }

    @Override
    public final synchronized void onComplete() {
        typefaces.clear();
    }
}
