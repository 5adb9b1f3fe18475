/* Stand-in for React Native (its JS engine cannot run here): converts JS layout units (dp) to pixels. */
package com.facebook.react.uimanager;

import android.content.res.Resources;

public class PixelUtil {

    public static float toPixelFromDIP(double value) {
        return (float) (value * Resources.getSystem().getDisplayMetrics().density);
    }
}
