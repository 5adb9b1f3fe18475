/*
 * Reads the raw theme resource into a string through a lazily made single instance.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.res.Resources;

import com.lanravo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThemeManagerUtil {
    private Context mContext;
    private static ThemeManagerUtil mInstance;

    private ThemeManagerUtil(Context context) {
        mContext = context;
    }

    /**
     * The first context passed is kept; every later call returns that same instance, whatever
     * context it passes.
     */
    public static ThemeManagerUtil instance(Context context) {
        if (mInstance == null) {
            mInstance = new ThemeManagerUtil(context);
        }
        return mInstance;
    }

    /**
     * Reads R.raw.theme into a byte buffer and returns it as a string in the default charset. An
     * IOException goes to the caller.
     */
    public String getThemeJsonString() throws IOException {
        Resources resources = mContext.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.theme);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        ByteArrayOutputStream oS = new ByteArrayOutputStream();
        oS.write(buffer);
        oS.close();
        inputStream.close();

        return oS.toString();
    }


}
