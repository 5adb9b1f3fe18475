package com.lanravo.react;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.lanravo.util.ThemeManagerUtil;
import com.lanravo.util.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's theme (res/raw/theme: one JSON object of named values) for the native screens: colors
 * ("#RRGGBB" or "#AARRGGBB"), font names (asset fonts/&lt;name&gt;.otf), gradients (arrays of
 * colors) and image names (drawables, or files under the custom theme's assets/theme_images).
 * A missing color, font or gradient throws IllegalArgumentException; a missing image is null.
 */
public class ReactStyleManagerModule extends ReactContextBaseJavaModule {

    public interface ImageCompletionHandler {
        /**
         * Called on the main thread, with null when the image could not be had.
         */
        void handleCompletion(Bitmap bitmap);
    }

    private static JSONObject sTheme;

    public ReactStyleManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactStyleManager";
    }

    public static int getColorForConstant(String key, Context context) {
        return Color.parseColor(getString(key, context));
    }

    public static String getFontForConstant(String key, Context context) {
        return getString(key, context);
    }

    public static int[] getGradientsByKey(String key, Context context) {
        JSONArray colors = theme(context).optJSONArray(key);
        if (colors == null) {
            throw new IllegalArgumentException("No theme gradient for " + key);
        }
        int[] gradients = new int[colors.length()];
        for (int i = 0; i < gradients.length; i++) {
            gradients[i] = Color.parseColor(colors.optString(i));
        }
        return gradients;
    }

    public static String getImageUrlByKey(String key, Context context) {
        JSONObject theme = theme(context);
        return theme.isNull(key) ? null : theme.optString(key);
    }

    /**
     * Like the screen backgrounds, the image named by the key is first looked up as a drawable of
     * the app; otherwise it is downloaded from the custom theme's assets/theme_images (or from the
     * value itself when it is a full URL).
     */
    public static void fetchImageForKey(String key, final Context context, final ImageCompletionHandler handler) {
        final String image = getImageUrlByKey(key, context);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (image == null) {
                    return null;
                }
                Resources resources = context.getResources();
                int id = resources.getIdentifier(image, "drawable", context.getPackageName());
                if (id != 0) {
                    return BitmapFactory.decodeResource(resources, id);
                }
                try {
                    URL base = new URL(LanravoModule.getCustomThemeURL(context));
                    URL imageUrl = new URL(new URL(base, base.getPath() + "/assets/theme_images/"), image);
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    try {
                        InputStream input = connection.getInputStream();
                        try {
                            return BitmapFactory.decodeStream(input);
                        } finally {
                            input.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Timber.e(e, "Could not fetch theme image %s", image);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                handler.handleCompletion(bitmap);
            }
        }.execute();
    }

    private static String getString(String key, Context context) {
        JSONObject theme = theme(context);
        if (theme.isNull(key)) {
            throw new IllegalArgumentException("No theme value for " + key);
        }
        return theme.optString(key);
    }

    /**
     * Read once from res/raw/theme and kept for the life of the process.
     */
    private static synchronized JSONObject theme(Context context) {
        if (sTheme == null) {
            try {
                sTheme = new JSONObject(ThemeManagerUtil.instance(context.getApplicationContext()).getThemeJsonString());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Could not read the theme", e);
            }
        }
        return sTheme;
    }
}
