/* Stand-in for the Android support library (not served in a usable form): AppCompatActivity, a FragmentActivity (the platform Activity does the rest). */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
