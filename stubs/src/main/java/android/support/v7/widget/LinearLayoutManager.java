/*
 * Stand-in for the Android support library (not served in a usable form): LinearLayoutManager,
 * which sets its RecyclerView's orientation and tells which items show in its scrolled window.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mRecyclerView != null) {
            mRecyclerView.setOrientation(orientation);
        }
    }

    private int start(View child) {
        return mOrientation == VERTICAL ? child.getTop() - mRecyclerView.getScrollY() : child.getLeft() - mRecyclerView.getScrollX();
    }

    private int end(View child) {
        return mOrientation == VERTICAL ? child.getBottom() - mRecyclerView.getScrollY() : child.getRight() - mRecyclerView.getScrollX();
    }

    private int size() {
        return mOrientation == VERTICAL ? mRecyclerView.getHeight() : mRecyclerView.getWidth();
    }

    /** The first (or last) item whose view shows at least partly, or wholly, or -1 for none. */
    private int findVisible(boolean first, boolean completely) {
        if (mRecyclerView == null) {
            return -1;
        }
        int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(first ? i : count - 1 - i);
            boolean visible = completely ? start(child) >= 0 && end(child) <= size() : end(child) > 0 && start(child) < size();
            if (visible) {
                return first ? i : count - 1 - i;
            }
        }
        return -1;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    /** Scrolls so that the item at position starts offset pixels from the top (or left). */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null && position >= 0 && position < mRecyclerView.getChildCount()) {
            View child = mRecyclerView.getChildAt(position);
            if (mOrientation == VERTICAL) {
                mRecyclerView.scrollTo(0, child.getTop() - offset);
            } else {
                mRecyclerView.scrollTo(child.getLeft() - offset, 0);
            }
        }
    }
}
