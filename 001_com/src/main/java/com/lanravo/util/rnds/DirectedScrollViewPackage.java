package com.lanravo.util.rnds;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the directed scroll view: a view whose content the user drags both horizontally and
 * vertically, and the child view that holds that content.
 */
public class DirectedScrollViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new DirectedScrollViewManager());
        managers.add(new DirectedScrollViewChildManager());
        return managers;
    }

    static class DirectedScrollViewManager extends ViewGroupManager<DirectedScrollView> {
        @Override
        public String getName() {
            return "DirectedScrollView";
        }

        @Override
        public DirectedScrollView createViewInstance(ThemedReactContext context) {
            return new DirectedScrollView(context);
        }
    }

    static class DirectedScrollViewChildManager extends ViewGroupManager<ReactViewGroup> {
        @Override
        public String getName() {
            return "DirectedScrollViewChild";
        }

        @Override
        public ReactViewGroup createViewInstance(ThemedReactContext context) {
            return new ReactViewGroup(context);
        }
    }

    /**
     * Scrolls its content in both directions as the user drags, no further than the content's
     * edges.
     */
    static class DirectedScrollView extends ReactViewGroup {

        private float mLastX;
        private float mLastY;

        DirectedScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Drags belong to the scroll view; taps still reach the content.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mLastX = event.getX();
                mLastY = event.getY();
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                return Math.abs(event.getX() - mLastX) > slop || Math.abs(event.getY() - mLastY) > slop;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (mLastX - event.getX());
                    int dy = (int) (mLastY - event.getY());
                    mLastX = event.getX();
                    mLastY = event.getY();
                    scrollTo(clamp(getScrollX() + dx, contentWidth() - getWidth()),
                            clamp(getScrollY() + dy, contentHeight() - getHeight()));
                    return true;
                default:
                    return true;
            }
        }

        private int contentWidth() {
            int width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                width = Math.max(width, child.getRight());
            }
            return width;
        }

        private int contentHeight() {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                height = Math.max(height, child.getBottom());
            }
            return height;
        }

        private static int clamp(int value, int max) {
            return Math.max(0, Math.min(value, max));
        }
    }
}
