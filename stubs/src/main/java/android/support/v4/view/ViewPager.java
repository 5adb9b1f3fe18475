/*
 * Stand-in for the Android support library (not served in a usable form): ViewPager, a platform
 * FrameLayout that shows its adapter's current page and moves between pages; a smooth move slides
 * the new page in with its Scroller.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ViewPager extends FrameLayout {

    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mCurPage;
    private PageTransformer mPageTransformer;
    private Scroller mScroller;

    public ViewPager(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null && mCurPage != null) {
            mAdapter.destroyItem(this, mCurItem, mCurPage);
            mAdapter.finishUpdate(this);
        }
        mAdapter = adapter;
        mCurItem = 0;
        mCurPage = null;
        showPage(0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        int from = mCurItem;
        showPage(item);
        if (smoothScroll && mCurItem != from) {
            // The new page starts a width away, on the side it lies on, and slides into place.
            int start = (mCurItem > from ? -1 : 1) * getWidth();
            mScroller.startScroll(start, 0, -start, 0);
            scrollTo(start, 0);
            postOnAnimation(mScrollStep);
        }
    }

    /** Moves the pages one frame along the Scroller's path, until it is done. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mPageTransformer = transformer;
        requestLayout();
    }

    private void showPage(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (mCurPage != null) {
            if (item == mCurItem) {
                return;
            }
            mAdapter.destroyItem(this, mCurItem, mCurPage);
        }
        mCurItem = item;
        mCurPage = mAdapter.instantiateItem(this, item);
        mAdapter.finishUpdate(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPageTransformer != null) {
            // Only the current page is shown, so it stands at position 0.
            for (int i = 0; i < getChildCount(); i++) {
                mPageTransformer.transformPage(getChildAt(i), 0);
            }
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
