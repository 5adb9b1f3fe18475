/*
 * Stand-in for the Android support library (not served in a usable form): FragmentActivity, a
 * platform Activity whose support FragmentManager hands on to the platform one. A <fragment> tag
 * naming a support fragment in its layout becomes a container holding that fragment's host.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FragmentActivity extends Activity {

    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
        }
        Object fragment;
        try {
            fragment = Class.forName(className, true, getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        if (!(fragment instanceof Fragment)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        // The container takes the tag's id and layout attributes, so findFragmentById finds the
        // fragment by it; the fragment is added now, as an inflated one would be.
        FrameLayout container = new FrameLayout(context, attrs);
        getFragmentManager().beginTransaction()
                .add(container.getId(), ((Fragment) fragment).mHost,
                        attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag"))
                .commitNow();
        return container;
    }
}
