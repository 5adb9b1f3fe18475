/* Stand-in for the Android support library (not served in a usable form): makes RoundedBitmapDrawables. */
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class RoundedBitmapDrawableFactory {

    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
