/*
 * Shows the first of three tutorial overlays for the Ticketz screen and keeps only one step on
 * screen at a time. The static show closes steps two and three and any earlier step-one instance
 * before it adds a fresh dialog under its class-name tag. onCreateView inflates a transparent,
 * untitled, undimmed layout whose skip button stores the seen flag and whose next button opens
 * step two. A runnable posted after activity creation masks everything except the header and
 * bounces an arrow beside the balance view. onPause drops that runnable if it has not run yet, and
 * onDestroyView stops the animation.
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

public class TicketzTutorial1Dialog extends MaskingOverlayDialog {

    /**
     * Fragment tag used both to add this dialog and to find an existing instance of it.
     */
    private static final String TAG = TicketzTutorial1Dialog.class.getCanonicalName();

    private ViewGroup mRootView;

    /**
     * Kept so onDestroyView can cancel the arrow animation, which repeats without end.
     */
    private ObjectAnimator mArrowAnimator;

    public static void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        // Closing the later steps first means that restarting at step one never leaves step two or
        // three on screen.
        TicketzTutorial2Dialog.dismiss(manager);
        TicketzTutorial3Dialog.dismiss(manager);

        // Any step-one dialog already shown under the tag is removed, so calling show more than
        // once does not stack copies.
        if (manager.findFragmentByTag(TAG) != null) {
            final Fragment f = manager.findFragmentByTag(TAG);
            if (f instanceof TicketzTutorial1Dialog) {
                ((TicketzTutorial1Dialog) f).dismissAllowingStateLoss();
            }
        }

        TicketzTutorial1Dialog tutorial = new TicketzTutorial1Dialog();
        tutorial.show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        if (getDialog() != null) {
            // The window feature is requested here, in onCreateView, because the platform only
            // accepts feature requests before the window's content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of zero turns off the window dimming, so the masking layout added later
            // supplies the only shading.
            getDialog().getWindow().setDimAmount(0f);
        }

        mRootView = (ViewGroup) inflater.inflate(R.layout.skz_dialog_tutorial_1, container, false);

        byIdWithClick(mRootView, R.id.skz_ticketz_tut1_skip_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping records that the tutorial was seen. The next button leaves the flag
                // unset, so only skip or finishing step three sets it.
                LanravoUserPreferences.instance(getActivity()).setSeenTicketz(true);
                dismiss();
            }
        });

        byIdWithClick(mRootView, R.id.skz_ticketz_tut1_next_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TicketzTutorial2Dialog.show(getFragmentManager());
            }
        });

        return mRootView;
    }


    /**
     * This dialog builds its view in onCreateView, so this override returns no view.
     */
    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle icicle) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting delays the measuring work to a later turn of the message loop, after layout,
        // when getWidth and the visible rects hold real values rather than zeros.
        mRootView.post(mTutorialRunner);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // The fragment can be detached before the posted runnable runs. getActivity is then
            // null, and the work is skipped.
            if (getActivity() == null) {
                return;
            }

            View root = getActivity().findViewById(R.id.skz_ticketz_header);

            Rect parentRect = new Rect();
            // The header's visible rect in screen coordinates becomes the uncovered area. Its
            // bottom is pulled up by 3dp, which is 6px at density 2.
            root.getGlobalVisibleRect(parentRect);
            parentRect.bottom -= (int) (3 * getResources().getDisplayMetrics().density);
            int topBackgroundColor = getResources().getColor(R.color.skz_ticketz_tut_overlay);

            MaskingFrameLayout mask = new MaskingFrameLayout(getActivity(), topBackgroundColor, parentRect);
            mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Index 0 puts the mask behind the arrow and buttons that were already inflated into
            // the root.
            mRootView.addView(mask, 0);

            View arrow = byId(mRootView, R.id.skz_ticketz_tut1_arrow);
            View targetView = root.findViewById(R.id.skz_ticketz_balance);
            int[] screenLocation = new int[2];
            mRootView.getLocationOnScreen(screenLocation);

            Rect targetRect = new Rect();
            targetView.getGlobalVisibleRect(targetRect);
            // This converts screen coordinates to coordinates relative to the root. For example,
            // with the root at screen (0, 50), a target top of 300 becomes 250.
            targetRect.offset(-screenLocation[0], -screenLocation[1]);

            float bounceDistance = getResources().getDimension(R.dimen.skz_ticketz_tut_arrow_bounce);
            ObjectAnimator anim;
            if (ViewUtils.isPortrait(targetView)) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                // In portrait the right margin places the arrow against the target's left edge,
                // for example 1080 - 700 = 380. The top margin centres the arrow vertically, for
                // example 250 + (80 - 40) / 2 = 270.
                rl.rightMargin = mRootView.getWidth() - targetRect.left;
                rl.topMargin = targetRect.top + (targetView.getHeight() - arrow.getHeight()) / 2;
                arrow.setLayoutParams(rl);
                // The portrait arrow moves left by the bounce distance and then back.
                anim = ObjectAnimator.ofFloat(arrow, "translationX", 0, -bounceDistance);
            } else {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                // In landscape the right margin lines the arrow up with the target's right edge,
                // the arrow sits just below the target, and it bounces downward.
                rl.rightMargin = mRootView.getWidth() - targetRect.right;
                rl.topMargin = targetRect.bottom;
                arrow.setLayoutParams(rl);
                anim = ObjectAnimator.ofFloat(arrow, "translationY", 0, bounceDistance);
            }

            anim.setInterpolator(new DecelerateInterpolator());
            // REVERSE with INFINITE repeats makes the arrow swing back and forth, 500ms in each
            // direction.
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
        // This removes the posted runnable only if it is still pending. An animation that has
        // already started is left running until onDestroyView.
        mRootView.removeCallbacks(mTutorialRunner);
    }

    @Override
    public void onDestroyView() {
        // The animator repeats without end, so it is cancelled before the view is torn down and
        // the reference is cleared.
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
            mArrowAnimator = null;
        }
        super.onDestroyView();
    }
}
