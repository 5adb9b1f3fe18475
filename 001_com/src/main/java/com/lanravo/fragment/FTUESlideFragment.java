/*
 * Runs a timed slideshow of three image pages and drives the hosting fragment's progress bar, then
 * hands control back to the host when time runs out. The target fragment must be an FTUEFragment:
 * onCreate takes its progress bar, and the countdown's finish calls its launchAvatarScreen. After
 * the host calls startSlideShow, a CountDownTimer turns elapsed time into a page index and a
 * percentage on each tick. onPause cancels the timer and clears the started flag, so the next
 * startSlideShow call begins again at the first page.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.CustomDisabledViewpager;
import com.lanravo.util.LanravoPreferences;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class FTUESlideFragment extends Fragment {
    /**
     * The number of pages in the FTUE screens.
     */
    private static final int NUM_PAGES = 3;
    private CustomDisabledViewpager mImageSlideshowViewPager;
    private PagerAdapter mPagerAdapter;
    private boolean mSlideShowStarted;
    private LanravoPreferences prefGlobal;
    private static int mCurrentPage = -1;
    private Timer timer = new Timer();
    private ProgressBar mProgressBar;
    private CountDownTimer mCountdownTimer;
    private WeakReference<Fragment> parentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefGlobal = LanravoPreferences.instance(getActivity());
        // The host must have set the target fragment, and the cast on the next line throws if it
        // is not an FTUEFragment.
        parentFragment = new WeakReference<Fragment>(getTargetFragment());
        mProgressBar = ((FTUEFragment)parentFragment.get()).getProgressBar();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_ftueslide, container, false);
        mImageSlideshowViewPager = (CustomDisabledViewpager) parent.findViewById(R.id.image_slideshow_viewpager);
        mImageSlideshowViewPager.setScrollDurationFactor(6);
        mPagerAdapter = new ImageSlidePagerAdapter(getFragmentManager());
        setupPager();
        return parent;
    }

    private void setupPager() {
        mImageSlideshowViewPager.setAdapter(mPagerAdapter);
        mImageSlideshowViewPager.setPageTransformer(false, new DepthPageTransformer());
        mImageSlideshowViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Starts the SlideShow if it has not yet started
     */
    public void startSlideShow(){
        // Repeated calls from the host would otherwise start a second timer; only onPause resets
        // this flag.
        if (mSlideShowStarted){
            return;
        }
        CognitoTrackManager.instance(getContext()).trackEvent("LANRAVO_INTRO_SLIDESHOW_START");
        mSlideShowStarted = true;
        LanravoPreferences pref = LanravoPreferences.instance(getActivity());
        // The setting is in seconds, and Integer.valueOf throws NumberFormatException if it is
        // missing or not a whole number.
        int totalTime = Integer.valueOf(pref.getSettings().get("intro.video.length"));
        final int LENGTH = totalTime * 1000;
        // LENGTH / NUM_PAGES is integer division done before the float conversion, so 10 seconds
        // gives 10000 / 3 = 3333.0 ms per slide.
        final float TIME_PER_SLIDE = LENGTH / NUM_PAGES;
        mImageSlideshowViewPager.setCurrentItem(0, true);

        mCountdownTimer = new CountDownTimer(LENGTH, 25) {

            @Override
            public void onTick(long millisUntilFinished) {
                int timePassed = (int)(LENGTH-millisUntilFinished);
                // With LENGTH 10000 and 3333.0 ms per slide, 6700 ms elapsed gives floor(2.01) = 2
                // and 67 percent. The clamp below keeps leftovers such as 9999 / 3333 = 3.0 on the
                // last index, which is 2.
                int pageNo = (int)(Math.floor(timePassed/TIME_PER_SLIDE));
                pageNo = Math.min(pageNo, 2);
                int percentDone = (int)(timePassed *(100.0/LENGTH));
                mProgressBar.setProgress(percentDone);
                // The scroll is requested only when the page changes, so the animation is not
                // restarted on every 25 ms tick.
                if (mImageSlideshowViewPager.getCurrentItem() != pageNo){
                    mImageSlideshowViewPager.setCurrentItem(pageNo,true);
                }
            }

            @Override
            public void onFinish() {

                CognitoTrackManager.instance(getContext()).trackEvent("LANRAVO_INTRO_SLIDESHOW_COMPLETE");
                ((FTUEFragment)parentFragment.get()).launchAvatarScreen();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops the ticks from updating the views and calling the parent once the
        // fragment leaves the foreground.
        mSlideShowStarted = false;
        if (mCountdownTimer!=null){
            mCountdownTimer.cancel();
        }
        mCountdownTimer = null;
    }

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {

        ImageSlidePagerAdapter(FragmentManager frag) {
            super(frag);
        }

        @Override
        public Fragment getItem(int position) {
            // A new slide fragment is built for each position from 0 to 2, and the state adapter
            // may recreate it later.
            return ImageSlideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        /**
         * position is the page's offset from the centred page, measured in page widths: 0 is
         * centred, -1 is one page to the left and 1 is one page to the right.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);
                // Translating by the negative of position cancels the pager's own slide, so a page
                // to the right of centre stays in place while it fades and shrinks. At 0.5, alpha
                // is 0.5, translationX is minus half the width, and scale is 0.75 + 0.25 * 0.5 =
                // 0.875.
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                		* (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
