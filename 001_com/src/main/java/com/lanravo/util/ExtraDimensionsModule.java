package com.lanravo.util;

import android.app.Activity;
import android.content.res.Resources;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen measures that JS layout does not give: STATUS_BAR_HEIGHT, the height of the system status
 * bar, in pixels (a Float).
 */
public class ExtraDimensionsModule extends ReactContextBaseJavaModule {

    private Activity mActivity;

    public ExtraDimensionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "ExtraDimensions";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Resources resources = (mActivity != null ? mActivity : getReactApplicationContext()).getResources();
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A platform without the dimension reports no status bar.
        float statusBarHeight = statusBarId > 0 ? resources.getDimensionPixelSize(statusBarId) : 0f;
        constants.put("STATUS_BAR_HEIGHT", statusBarHeight);
        return constants;
    }

    /**
     * Lets go of the activity, which may be destroyed after this.
     */
    public void destroy() {
        mActivity = null;
    }
}
