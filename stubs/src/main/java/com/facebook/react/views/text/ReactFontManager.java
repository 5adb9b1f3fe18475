/* Stand-in for React Native (its JS engine cannot run here): loads font families from the app's assets
 * ("fonts/<family>.ttf" or ".otf"), falling back to a system family, and keeps them. */
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {

    private static final String[] FILE_EXTENSIONS = {".ttf", ".otf"};
    private static ReactFontManager sInstance;

    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReactFontManager();
        }
        return sInstance;
    }

    public synchronized Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        String key = fontFamilyName + "/" + style;
        Typeface typeface = mTypefaces.get(key);
        if (typeface == null) {
            for (String extension : FILE_EXTENSIONS) {
                try {
                    typeface = Typeface.createFromAsset(assetManager, "fonts/" + fontFamilyName + extension);
                    break;
                } catch (RuntimeException e) {
                    // not in this format; try the next one
                }
            }
            if (typeface == null) {
                typeface = Typeface.create(fontFamilyName, style);
            } else if (style != Typeface.NORMAL) {
                typeface = Typeface.create(typeface, style);
            }
            mTypefaces.put(key, typeface);
        }
        return typeface;
    }
}
