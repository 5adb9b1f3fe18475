/*
 * Stand-in for the Android support library (not served in a usable form): DrawerLayout, a
 * platform FrameLayout whose children with a left or right (start or end) layout_gravity are
 * drawers: hidden while closed, shown over the content while open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    private final List<DrawerListener> mListeners = new ArrayList<>();
    private Drawable mShadow;
    private int mShadowGravity;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        mListeners.add(listener);
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            for (DrawerListener listener : new ArrayList<>(mListeners)) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            for (DrawerListener listener : new ArrayList<>(mListeners)) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /** The shadow is drawn beside an open drawer at gravity, on the content's side. */
    public void setDrawerShadow(int resId, int gravity) {
        mShadow = getContext().getDrawable(resId);
        mShadowGravity = absoluteHorizontal(gravity);
        invalidate();
    }

    private int absoluteHorizontal(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private int drawerGravity(View child) {
        int gravity = absoluteHorizontal(((LayoutParams) child.getLayoutParams()).gravity);
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT ? gravity : 0;
    }

    private View findDrawer(int gravity) {
        int wanted = absoluteHorizontal(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && drawerGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Drawers start closed.
        if (drawerGravity(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (mShadow != null && child.getVisibility() == VISIBLE && drawerGravity(child) == mShadowGravity) {
            int width = mShadow.getIntrinsicWidth();
            if (mShadowGravity == Gravity.RIGHT) {
                mShadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
            } else {
                mShadow.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
            }
            mShadow.draw(canvas);
        }
        return more;
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
