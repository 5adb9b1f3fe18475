/*
 * Shows a tutorial overlay over the host activity's trophy list, on a transparent, undimmed dialog
 * window, and places a button over the first trophy. onAttach records that trophies have been seen
 * and takes an optional listener from the target fragment. onCreateView inflates the layout and
 * wires its clicks. The real positioning waits until after layout: onActivityCreated posts a
 * runnable to the root view, and onPause removes it. The runnable reads on-screen bounds from the
 * first child of the activity's RecyclerView and places the button, a MaskingFrameLayout and the
 * content padding, with different geometry for portrait and landscape.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanravo.R;
import com.lanravo.fragment.base.MaskingOverlayDialog;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.lanravo.widget.MaskingFrameLayout;

public class TrophyTutorialDialog extends MaskingOverlayDialog {
    /**
     * Used as the fragment tag in show(), so findFragmentByTag can find an instance that is
     * already showing.
     */
    private static final String TAG = TrophyTutorialDialog.class.getCanonicalName();

    private ViewGroup rootView;
    private ViewGroup mainView;
    private TrophyTutorialListener listener;

    /**
     * Gives the dialog an empty arguments bundle; show() builds its instance with the plain
     * constructor, so that instance has no arguments.
     */
    public static TrophyTutorialDialog newInstance() {
        TrophyTutorialDialog dialog = new TrophyTutorialDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /** Displays the modal dialog.
     *  If the dialog is already showing, that instance is dismissed first.
     */
    public static void show(FragmentManager fragmentManager){
        if (fragmentManager == null) return;

        // An older instance is dismissed with state loss allowed, so this call still works after
        // the host has saved its state; a new instance is then shown either way.
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            Fragment existing = fragmentManager.findFragmentByTag(TAG);
            if (existing instanceof TrophyTutorialDialog) {
                ((TrophyTutorialDialog) existing).dismissAllowingStateLoss();
            }
        }

        TrophyTutorialDialog modalDialog = new TrophyTutorialDialog();
        modalDialog.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when there is no target fragment or it does not implement the
        // interface, and the button click checks for that.
        if (getTargetFragment() instanceof TrophyTutorialListener) {
            listener = (TrophyTutorialListener) getTargetFragment();
        }

        // The seen flag is set on attach, so the user counts as having seen trophies even if they
        // dismiss without tapping the button.
        LanravoUserPreferences.instance(getActivity()).setSeenTrophies(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here, ahead of the view being returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window dim is zero, so the only darkening comes from the mask colour added in
            // the runnable.
            getDialog().getWindow().setDimAmount(0);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.skz_trophies_tutorial, container, false);

        // Tapping anywhere on the main view dismisses the dialog without notifying the listener;
        // only the button notifies it.
        byIdWithClick(rootView, R.id.skz_trophy_tutorial_main_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        byIdWithClick(rootView, R.id.skz_trophy_tutorial_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrophyTutorialClicked();
                }
                dismiss();
            }
        });

        ImageView mArrowImage = (ImageView) rootView.findViewById(R.id.skz_trophies_tutorial_arrow);
        mArrowImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));

        return rootView;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Returns null; this dialog builds its view in onCreateView instead.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting defers the measurement until after the pending layout pass, when the on-screen
        // rectangles read by the runnable hold real values.
        rootView.post(mTutorialRunner);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // Skips all the work if the fragment has already lost its activity before the post
            // runs.
            if (getActivity() == null) return;

            mainView = (ViewGroup) rootView.findViewById(R.id.skz_trophy_tutorial_main_view);

            // Requires the hosting activity's layout to contain this RecyclerView with at least
            // one child already laid out.
            RecyclerView trophiesView = (RecyclerView) getActivity().findViewById(R.id.skz_trophy_recyclerview);

            View firstChildView = trophiesView.getChildAt(0);

            Rect imageBounds = new Rect();
            Rect firsChildBounds = new Rect();
            // Global visible rects are in screen coordinates, and they are later used directly as
            // margins and padding inside the dialog.
            firstChildView.getGlobalVisibleRect(firsChildBounds);

            final int mask_color = getResources().getColor(R.color.skz_trophy_tutorial_overlay);

            final View button = byId(rootView, R.id.skz_trophy_tutorial_button);
            final RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

            int[] rootPos = new int[2];

            mainView.getLocationOnScreen(rootPos);

            Rect balanceBounds = new Rect();
            balanceBounds.offset(-rootPos[0], -rootPos[1]);

            // The padding raises the button above the highlighted area and pulls the content up.
            final float padding = getResources().getDimension(R.dimen.skz_trophy_tut_top_padding);


            MaskingFrameLayout mask;

            // Portrait highlights only the gift image of the first row; landscape highlights the
            // whole root of the row's left item.
            if (ViewUtils.isPortrait(rootView)) {
                final ImageView giftImageView = (ImageView) firstChildView.findViewById(R.id.skz_trophy_gift_image);
                giftImageView.getGlobalVisibleRect(imageBounds);

                // Example: image bounds (40, 300, 200, 460) and padding 16 give margins left 40,
                // top 284, right 216, bottom 460.
                buttonParams.setMargins(imageBounds.left, Math.round(imageBounds.top - padding),
                        Math.round(imageBounds.right + padding), imageBounds.bottom);

                button.setLayoutParams(buttonParams);

                mask = new MaskingFrameLayout(getActivity(), mask_color, imageBounds);
                mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // Puts the content just under the first row: a row bottom of 480 with padding 16
                // gives a top padding of 464.
                mainView.setPadding(0, Math.round(firsChildBounds.bottom - padding), 0, 0);
            } else {
                View firstItemView = firstChildView.findViewById(R.id.skz_trophy_item_left);
                View firstItemRootView = firstChildView.findViewById(R.id.skz_trophy_item_root);
                Rect firsItemBounds = new Rect();
                firstItemRootView.getGlobalVisibleRect(firsItemBounds);

                final ImageView giftImageView = (ImageView) firstItemView.findViewById(R.id.skz_trophy_gift_image);
                giftImageView.getGlobalVisibleRect(imageBounds);

                // Example: item bounds (20, 200, 300, 420) and padding 16 give margins left 20,
                // top 184, right 300, bottom 436.
                buttonParams.setMargins(firsItemBounds.left, Math.round(firsItemBounds.top - padding),
                        firsItemBounds.right, Math.round(firsItemBounds.bottom + padding));

                button.setLayoutParams(buttonParams);

                mask = new MaskingFrameLayout(getActivity(), mask_color, firsItemBounds);
                mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                // Half the padding is subtracted here, so a row top of 200 with padding 16 gives a
                // top padding of 192.
                mainView.setPadding(0, Math.round(firsChildBounds.top - padding / 2), 0, 0);

                FontTextView congratView = (FontTextView) rootView.findViewById(R.id.skz_trophy_tutorial_congr);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) congratView.getLayoutParams();
                // The congratulations text sits at half the row's top, so a top of 200 gives a
                // margin of 100.
                params.topMargin = firsChildBounds.top / 2;

                congratView.setLayoutParams(params);
            }

            // Index 0 makes the mask the first child, so it draws beneath the button and text
            // already in the main view.
            mainView.addView(mask, 0);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The runnable is posted only in onActivityCreated, so if it is removed here before it
        // runs, it does not run again on resume.
        rootView.removeCallbacks(mTutorialRunner);
    }
}
