/* Stand-in for the React Native linear gradient package (react-native-linear-gradient, not served): its
 * view manager "BVLinearGradient" makes a plain view (the gradient props are not modelled). */
package com.BV.LinearGradient;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class LinearGradientPackage implements ReactPackage {

    static class LinearGradientManager extends ViewManager<View> {

        @Override
        public String getName() {
            return "BVLinearGradient";
        }

        @Override
        protected View createViewInstance(ThemedReactContext context) {
            return new View(context);
        }
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new LinearGradientManager());
        return managers;
    }
}
