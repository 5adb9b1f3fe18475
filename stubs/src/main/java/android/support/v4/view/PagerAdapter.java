/*
 * Stand-in for the Android support library (not served in a usable form): the pages that a
 * ViewPager shows.
 */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** Puts the page at position into the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Called when the pager has finished changing its pages. */
    public void finishUpdate(ViewGroup container) {
    }
}
