/* Stand-in for the Android support library (not served in a usable form): GravityCompat, the platform's relative gravities. */
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int END = Gravity.END;
}
