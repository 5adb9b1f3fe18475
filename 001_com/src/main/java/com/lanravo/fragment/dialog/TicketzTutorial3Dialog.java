/*
 * Shows the third and last Ticketz tutorial step, which points at the next-tier view in the
 * header. The static show replaces any existing step three, and step two calls it after closing
 * itself. The only button is start, which stores the seen flag and closes the dialog. A runnable
 * posted after activity creation masks all but the header, trimmed by 3dp, and places an arrow
 * centred under the target that bounces upward. onPause drops the pending runnable, and
 * onDestroyView cancels the animator.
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
import com.lanravo.widget.MaskingFrameLayout;

public class TicketzTutorial3Dialog extends MaskingOverlayDialog {

    private static final String TAG = TicketzTutorial3Dialog.class.getCanonicalName();

    private ViewGroup mRootView;

    private ObjectAnimator mArrowAnimator;

    public static void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        // Only an earlier step-three instance is closed here, because the earlier steps dismiss
        // themselves before they call this.
        dismiss(manager);

        TicketzTutorial3Dialog tutorial = new TicketzTutorial3Dialog();
        tutorial.show(manager, TAG);
    }

    /**
     * Removes the tagged step-three dialog if one exists. It is also called from the show methods
     * of steps one and two so that the tutorial restarts cleanly.
     */
    public static void dismiss(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        final Fragment f = manager.findFragmentByTag(TAG);
        if (f instanceof TicketzTutorial3Dialog) {
            ((TicketzTutorial3Dialog) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0f);
        }

        mRootView = (ViewGroup) inflater.inflate(R.layout.skz_dialog_tutorial_3, container, false);

        byIdWithClick(mRootView, R.id.skz_ticketz_tut3_start_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the tutorial stores the same seen flag that the skip buttons store.
                LanravoUserPreferences.instance(getActivity()).setSeenTicketz(true);
                dismiss();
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

        // Posted so the view sizes and screen locations read in the runnable are set by layout.
        mRootView.post(mTutorialRunner);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // Skipped if the fragment has lost its activity before the runnable runs.
            if (getActivity() == null) {
                return;
            }

            int[] screenLocation = new int[2];
            mRootView.getLocationOnScreen(screenLocation);

            // area of the screen left uncovered by the mask
            Rect parentRect = new Rect();

            View root = getActivity().findViewById(R.id.skz_ticketz_header);
            root.getGlobalVisibleRect(parentRect);
            // As in step one, the header's visible rect minus 3dp at the bottom is the uncovered
            // region.
            parentRect.bottom -= (int) (3 * getResources().getDisplayMetrics().density);
            int topBackgroundColor = getResources().getColor(R.color.skz_ticketz_tut_overlay);

            MaskingFrameLayout mask = new MaskingFrameLayout(getActivity(), topBackgroundColor, parentRect);
            mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            mRootView.addView(mask, 0);

            View arrow = byId(mRootView, R.id.skz_ticketz_tut3_arrow);
            // The target is searched for inside the header view only.
            View targetView = root.findViewById(R.id.skz_ticketz_next_tier);

            Rect targetRect = new Rect();
            int[] tmpLoc = new int[2];
            // Screen location is made relative to the root by subtracting the root's own offset,
            // as in steps one and two.
            targetView.getLocationOnScreen(tmpLoc);
            tmpLoc[0] -= screenLocation[0];
            tmpLoc[1] -= screenLocation[1];
            // The rect is built from the view's full width and height, not its visible rect, so it
            // keeps its full size even if part of the view is clipped.
            targetRect.set(tmpLoc[0], tmpLoc[1], tmpLoc[0] + targetView.getWidth(), tmpLoc[1] + targetView.getHeight());

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
            // The left margin centres the arrow horizontally under the target. For example, 200 +
            // (120 - 40) / 2 = 240.
            rl.leftMargin = targetRect.left + (targetView.getWidth() - arrow.getWidth()) / 2;
            // The arrow starts at the target's bottom edge.
            rl.topMargin = targetRect.bottom;
            arrow.setLayoutParams(rl);

            float bounceDistance = getResources().getDimension(R.dimen.skz_ticketz_tut_arrow_bounce);
            // A negative translationY moves the arrow up toward the target and back, 500ms each
            // way, without end.
            ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "translationY", 0, -bounceDistance);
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
        // Removes the runnable only if it has not yet run.
        mRootView.removeCallbacks(mTutorialRunner);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the endless arrow animation and clears the reference.
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
            mArrowAnimator = null;
        }
    }
}
