/*
 * Shows the second Ticketz tutorial step, which highlights the redeem button. The static show
 * closes step three and any existing step two, then adds a fresh instance under its tag, and the
 * static dismiss is shared with step one's show. Skip stores the seen flag, and next closes this
 * step and opens step three. A runnable posted after activity creation picks an uncovered region
 * that depends on orientation and places a horizontally bouncing arrow to the left of the redeem
 * button. onPause drops the runnable if it is still pending, and onDestroyView cancels the
 * animator.
 */
package com.lanravo.fragment.dialog;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lanravo.R;
import com.lanravo.fragment.base.MaskingOverlayDialog;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.MaskingFrameLayout;

public class TicketzTutorial2Dialog extends MaskingOverlayDialog {

    private static final String TAG = TicketzTutorial2Dialog.class.getCanonicalName();

    private ViewGroup mRootView;

    private ObjectAnimator mArrowAnimator;

    public static void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        // Closing step three and any current step two leaves this new instance as the only
        // tutorial step showing.
        TicketzTutorial3Dialog.dismiss(manager);
        dismiss(manager);

        TicketzTutorial2Dialog tutorial = new TicketzTutorial2Dialog();
        tutorial.show(manager, TAG);
    }

    /**
     * Removes the step-two dialog registered under the tag, if there is one. The call does nothing
     * for a null manager or when the tag finds no fragment of this type.
     */
    public static void dismiss(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        final Fragment f = manager.findFragmentByTag(TAG);
        if (f instanceof TicketzTutorial2Dialog) {
            ((TicketzTutorial2Dialog) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dimming is turned off so the shading comes from the mask alone.
            getDialog().getWindow().setDimAmount(0f);
        }

        mRootView = (ViewGroup) inflater.inflate(R.layout.skz_dialog_tutorial_2, container, false);

        byIdWithClick(mRootView, R.id.skz_ticketz_tut2_skip_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip marks the tutorial as seen. Next does not, so the flag is stored only on
                // skip or on completion.
                LanravoUserPreferences.instance(getActivity()).setSeenTicketz(true);
                dismiss();
            }
        });

        byIdWithClick(mRootView, R.id.skz_ticketz_tut2_next_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TicketzTutorial3Dialog.show(getFragmentManager());
            }
        });

        return mRootView;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted so the runnable reads sizes and positions after layout has run.
        mRootView.post(mTutorialRunner);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // Skipped if the fragment was detached before the posted runnable ran.
            if (getActivity() == null) {
                return;
            }

            int[] screenLocation = new int[2];
            mRootView.getLocationOnScreen(screenLocation);

            // Orientation is read from the root view and decides both the uncovered region and
            // where the target is found.
            boolean isPortrait = ViewUtils.isPortrait(mRootView);

            // area of the screen left uncovered by the mask
            Rect parentRect = new Rect();
            if (isPortrait) {
                View root = getActivity().findViewById(R.id.skz_ticketz_header);
                root.getGlobalVisibleRect(parentRect);
                // In portrait the region runs from 3dp above the header's bottom down to the
                // root's bottom on screen. For example, header bottom 400 at density 3 gives top
                // 391, and a root at y 50 with height 1800 gives bottom 1850.
                parentRect.top = parentRect.bottom - (int) (3 * getResources().getDisplayMetrics().density);
                parentRect.bottom = mRootView.getHeight() + screenLocation[1];
            } else {
                View root = getActivity().findViewById(R.id.skz_ticketz_recyclerview);
                root.getGlobalVisibleRect(parentRect);
                // In landscape only the right half of the recycler view's visible rect is left
                // uncovered.
                parentRect.left = parentRect.centerX();
            }
            int topBackgroundColor = getResources().getColor(R.color.skz_ticketz_tut_overlay);

            MaskingFrameLayout mask = new MaskingFrameLayout(getActivity(), topBackgroundColor, parentRect);
            mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mRootView.addView(mask, 0);

            View arrow = byId(mRootView, R.id.skz_ticketz_tut2_arrow);
            View targetView;
            if (isPortrait) {
                // In portrait the redeem button is found anywhere in the activity.
                targetView = getActivity().findViewById(R.id.skz_ticketz_redeem_btn);
            } else {
                // In landscape the search is limited to the right-hand prize view, so that view's
                // redeem button is the one targeted.
                View prizeOne = getActivity().findViewById(R.id.skz_ticketz_prize_right);
                targetView = prizeOne.findViewById(R.id.skz_ticketz_redeem_btn);
            }

            // With no target found, the arrow keeps its layout position but still bounces.
            if (targetView != null) {
                // place the arrow to the left of the redeem button, vertically centered
                Rect targetRect = new Rect();
                targetView.getGlobalVisibleRect(targetRect);
                targetRect.offset(-screenLocation[0], -screenLocation[1]);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                // The right margin puts the arrow's right edge at the button's left edge, for
                // example 1080 - 640 = 440. The top margin centres it, for example 300 + (96 - 48)
                // / 2 = 324.
                rl.rightMargin = mRootView.getWidth() - targetRect.left;
                rl.topMargin = targetRect.top + (targetView.getHeight() - arrow.getHeight()) / 2;
                arrow.setLayoutParams(rl);
            }

            float bounceDistance = getResources().getDimension(R.dimen.skz_ticketz_tut_arrow_bounce);
            // In both orientations the arrow moves left by the bounce distance and back, 500ms
            // each way, without end.
            ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "translationX", 0, -bounceDistance);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatMode(ObjectAnimator.REVERSE);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setDuration(500);
            anim.start();
            mArrowAnimator = anim;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops the measuring runnable if it has not run yet.
        mRootView.removeCallbacks(mTutorialRunner);
    }

    @Override
    public void onDestroyView() {
        // Stops the endless arrow animation before the view goes away.
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
            mArrowAnimator = null;
        }
        super.onDestroyView();
    }
}
