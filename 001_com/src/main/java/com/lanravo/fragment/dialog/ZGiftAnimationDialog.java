package com.lanravo.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * ZGiftAnimationDialog
 * <p/>
 * Presented after a Gift Item is opened in the Z Store and coins "shower" down from the gift box into the Z Footer
 */
public class ZGiftAnimationDialog extends OverlayDialogFragment {

    private static final String TAG = ZGiftAnimationDialog.class.getCanonicalName();

    /**
     * Argument keys for the Bundle built in show() and read back in onActivityCreated().
     */
    private static final String ARG_GIFT_BOX = ".posGiftBox";
    private static final String ARG_ANIM_START = ".animStart";
    private static final String ARG_ANIM_STOP = ".animStop";
    private static final String ARG_AMOUNT_Z = ".freeAmountZ";

    public interface ZGiftAnimationListener {
        /**
         * Called when the Z Animation has completed. This allows whoever init'd to continue any other processing
         * they may have.
         */
        void onZGiftAnimationComplete();
    }

    // need to keep track of a reference to this as it will not get accessed again. Possible to cancel before completion.
    private ZGiftAnimationListener mListener;
    private TextView mFooterZ;
    private FrameLayout mFrame;
    private Rect mGiftBox;
    private Point mStartPos;
    private Point mStopPos;
    private int mAmountFreeZ;
    private AnimatorSet mAnimations;

    /**
     * Display the animation will coins shower from gift box to Z Footer, increment Z Footer, and dismiss itself.
     *
     * @param aFragment   Fragment creating Animation
     * @param aGiftImageZ the Gift image itself, whose position and size mark the gift box
     * @param aAmountFreeZ amount of free Z received from this gift box opening
     * @return a reference to this to optionally cancel
     */
    public static ZGiftAnimationDialog show(Fragment aFragment, ImageView aGiftImageZ, int aAmountFreeZ) {
        ZGiftAnimationDialog dialog = new ZGiftAnimationDialog();

        // Values put after setArguments() still arrive, because the fragment keeps this same
        // Bundle object.
        final Bundle args = new Bundle();
        dialog.setArguments(args);
        args.putInt(ARG_AMOUNT_Z, aAmountFreeZ);

        // gift box bounds are taken from the gift image: top-left position, then width and height
        int[] giftBoxPos = new int[4];
        // getLocationInWindow() fills only slots 0 and 1. Slots 2 and 3 then hold width and
        // height, so the array is x, y, w, h rather than a right/bottom corner.
        aGiftImageZ.getLocationInWindow(giftBoxPos);
        giftBoxPos[2] = aGiftImageZ.getWidth(); // finish: width
        giftBoxPos[3] = aGiftImageZ.getHeight(); // finish: height
        args.putIntArray(ARG_GIFT_BOX, giftBoxPos);

        // start pos starts just behind the gift image
        int[] animStartPos = new int[2];
        // Coins start a third of the image in from the left and a third of its height above its
        // top. For an image at (300, 600) sized 90x120, the start is (330, 560).
        animStartPos[0] = giftBoxPos[0] + (int) (aGiftImageZ.getWidth() / 3f); // x
        animStartPos[1] = giftBoxPos[1] - (int) (aGiftImageZ.getHeight() / 3f); // y
        args.putIntArray(ARG_ANIM_START, animStartPos);

        // find the top-left corner of the Footer. We want to draw to the *center* of this as center-center, so add left/right padding to x,y
        int[] animStopPos = new int[2];
        // The host activity must contain the footer view, or the next line throws a
        // NullPointerException.
        View zFooter = aFragment.getActivity().findViewById(R.id.skz_home_footer_z);
        zFooter.getLocationInWindow(animStopPos);
        final int pad = aFragment.getResources().getDimensionPixelSize(R.dimen.skz_home_footer_text_padding);
        animStopPos[0] += pad; // x
        animStopPos[1] += pad; // y
        args.putIntArray(ARG_ANIM_STOP, animStopPos);

        // The target fragment is how onActivityCreated() finds the completion listener.
        dialog.setTargetFragment(aFragment, 0);
        dialog.show(aFragment.getFragmentManager(), TAG);
        return dialog;
    }

    /**
     * Dismiss the Animation
     *
     * @param aHomeActivity Home Activity
     */
    public static void dismiss(FragmentActivity aHomeActivity) {
        Fragment dialog = aHomeActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (dialog != null && dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The overlay covers the whole window, so coins can fly from the gift box to the footer.
        setFullscreen(true);

        if (getDialog() != null) {
            // this fragment does not need a blackened background
            getDialog().getWindow().setDimAmount(0f);
            // also kill the animation style
            getDialog().getWindow().getAttributes().windowAnimations = R.anim.none;
        }

        // The footer text is looked up in the activity, not this dialog, because the counter
        // animates the live footer.
        mFooterZ = (TextView) getActivity().findViewById(R.id.skz_home_footer_z);

        return mFrame = new FrameLayout(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAmountFreeZ = getArguments().getInt(ARG_AMOUNT_Z);

        int[] pos = getArguments().getIntArray(ARG_GIFT_BOX);
        // note: pos[] will provide top left and *width/height*, not END of x,y. Add x,y to width/height to get bounds
        mGiftBox = new Rect(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3]);

        int[] start = getArguments().getIntArray(ARG_ANIM_START);
        mStartPos = new Point(start[0], start[1]);

        int[] stop = getArguments().getIntArray(ARG_ANIM_STOP);
        mStopPos = new Point(stop[0], stop[1]);

        // The listener is optional. Targets that don't implement it get no completion callback.
        if (getTargetFragment() instanceof ZGiftAnimationListener) {
            mListener = (ZGiftAnimationListener) getTargetFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting delays the work until the frame is attached and laid out, so its window location
        // is valid.
        mFrame.post(mAnimate);
    }

    /**
     * Listen for frame to be presented, adjust offset, then animate
     */
    private Runnable mAnimate = new Runnable() {
        @Override
        public void run() {
            // we're drawing the gift box and Z coords from the top-left of the screen, but we need to be relative
            // to the FrameLayout [if it will not be full-screen, and depending on tablet header it might not]
            int[] pos = new int[2];
            mFrame.getLocationInWindow(pos);
            // Stored positions are window coordinates. Subtracting the frame's own window offset
            // makes them relative to the frame the coins are added to.
            mGiftBox.offset(-pos[0], -pos[1]);
            mStartPos.offset(-pos[0], -pos[1]);
            mStopPos.offset(-pos[0], -pos[1]);

            Timber.d("Gift Box: [%dx%d] (%d, %d)", mGiftBox.width(), mGiftBox.height(), mGiftBox.left, mGiftBox.top);
            animate();
        }
    };

    /**
     * Animate coins flying to the Z Footer, then increment the Z Footer
     */
    private synchronized void animate() {
        // This runs once per instance. A later onResume() post finds the set already running and
        // returns.
        if (mAnimations != null) return; // prevent multiple animations from hitting this code all in a row

        final int numCoins = 25;
        final int durationMs = 1000;
        final AccelerateInterpolator accelInterp = new AccelerateInterpolator();
        final AnticipateInterpolator antiInterp = new AnticipateInterpolator(3);
        final List<Animator> animations = new ArrayList<>();
        for (int i = 0; i < numCoins; i++) {
            // create coin
            final ImageView coin = new ImageView(getActivity());
            coin.setImageResource(R.drawable.ic_z_footer);

            // animate Z coins scaling in random range from 0.5 -> 1.5, looks like cool 3D depth
            final float scaleStart = (float) (0.5f + Math.random());
            coin.setScaleX(scaleStart);
            coin.setScaleY(scaleStart);

            // created hidden
            coin.setVisibility(View.INVISIBLE);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(mStartPos.x, mStartPos.y, 0, 0);
            mFrame.addView(coin, params);

            // reduce durationMs by 200 to account for delay
            final int delay = (int) (15 + (i * Math.random() * 45));

            // Scale finishes 200 ms before the movement (800 vs 1000 ms), so every coin reaches
            // normal size before it arrives.
            ObjectAnimator anim = ObjectAnimator.ofFloat(coin, "scaleX", new float[]{scaleStart, 1});
            anim.setInterpolator(accelInterp);
            anim.setDuration(durationMs - 200);
            anim.setStartDelay(delay);
            animations.add(anim);

            anim = ObjectAnimator.ofFloat(coin, "scaleY", new float[]{scaleStart, 1});
            anim.setInterpolator(accelInterp);
            anim.setDuration(durationMs - 200);
            anim.setStartDelay(delay);
            animations.add(anim);

            // Translation is relative to the start-position margins, so the deltas land the coin
            // on the stop point.
            anim = ObjectAnimator.ofFloat(coin, "translationX", new float[]{0, mStopPos.x - mStartPos.x});
            anim.setDuration(durationMs);
            anim.setStartDelay(delay);
            animations.add(anim);

            anim = ObjectAnimator.ofFloat(coin, "translationY", new float[]{0, mStopPos.y - mStartPos.y});
            // The anticipate tension of 3 makes coins first pop upward before dropping to the
            // footer.
            anim.setInterpolator(antiInterp);
            anim.setDuration(durationMs);
            anim.setStartDelay(delay);
            animations.add(anim);

            // Only the translationY animator drives visibility. The coin shows when its movement
            // begins and disappears when it ends.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Scaling then pivots on the bottom-right corner, read once the coin has been
                    // measured.
                    coin.setPivotY(coin.getHeight());
                    coin.setPivotX(coin.getWidth());
                    coin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    coin.setVisibility(View.GONE);
                }
            });
        } // end for


        // animate footer Z
        final int startZ = LanravoUserPreferences.instance(getActivity()).getUser().getZBalance();
        // The counter runs from the stored balance up by the gift amount. It only changes the
        // footer text.
        final ValueAnimator valueAnim = ValueAnimator.ofInt(new int[]{startZ, startZ + mAmountFreeZ});
        valueAnim.setDuration(durationMs);
        // The counter starts after 1000 ms and ends at 2000 ms, while a late coin may move until
        // about 2095 ms.
        valueAnim.setStartDelay(durationMs); // give the coins a bit of a rest
        valueAnim.setInterpolator(new DecelerateInterpolator());
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFooterZ.setText("" + animation.getAnimatedValue());
            }
        });
        animations.add(valueAnim);

        // The set ends only when its longest child ends, and only then does completion and
        // dismissal happen.
        mAnimations = new AnimatorSet();
        mAnimations.playTogether(animations);
        mAnimations.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field first lets cancelAnimations() skip a finished set instead of
                // reporting completion twice.
                mAnimations = null;
                if (mListener != null) mListener.onZGiftAnimationComplete();
                dismissAllowingStateLoss();
            }
        });

        mAnimations.start();
        Timber.d("Animating: (%d, %d) -> (%d, %d)", mStartPos.x, mStartPos.y, mStopPos.x, mStopPos.y);

        // gift box front image [after launching all the coin animations + footer Z]
        ImageView boxFront = new ImageView(getActivity());
        boxFront.setImageResource(R.drawable.img_gift_open_front_zdialog_store);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mGiftBox.width(), mGiftBox.height());
        params.setMargins(mGiftBox.left, mGiftBox.top, 0, 0);
    }

    /**
     * Stop animations, fire listeners if we need to to complete any subscribing dialogs
     */
    private void cancelAnimations() {
        // This removes a pending mAnimate run so nothing starts after destruction.
        mFrame.removeCallbacks(mAnimate);
        if (mAnimations != null) {
            Timber.d("Cancelling Animations..");
            // The listener is told and then cleared before cancel(). cancel() ends the set and
            // calls its end listener, which then finds no listener and cannot report completion
            // again.
            if (mListener != null) mListener.onZGiftAnimationComplete();
            dismissAllowingStateLoss();
            mListener = null;
            mAnimations.cancel();
        }
    }

    @Override
    public void onDestroy() {
        cancelAnimations();
        super.onDestroy();
    }
}
