/*
 * Dialog fragment base with no layout of its own. Subclasses supply the view, while this class
 * strips the dialog window's title and background and can stretch the window to full screen in
 * onStart. It also stops taps on the content from reaching whatever lies beneath.
 */
package com.lanravo.fragment.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanravo.util.ViewUtils;

/**
 * A generic dialog fragment without default xml layout
 */
public class OverlayDialogFragment extends DialogFragment {

    /**
     * Read only in onStart, so it must be set before the fragment starts; MaskingOverlayDialog
     * sets it in onCreate.
     */
    private boolean mFullscreen = false;

    public OverlayDialogFragment() {
        // The fragment can run without a dialog window, which is why every window call below first
        // checks getDialog() for null.
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            // requestFeature has to run before the window content is set, so it is done while the
            // view is created rather than later in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The base returns no view here, so subclasses call this for the window setup and then
        // build their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Swallows clicks so they do not reach views underneath this dialog
        View blockClickView = new View(getActivity());
        blockClickView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blockClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Unlike BaseLanravoFragment, ScrollView roots take the root listener here, while
        // SwipeRefreshLayout roots get the added child.
        if ((view instanceof LinearLayout) || (view instanceof ScrollView))
        {
            // Roots that take this listener consume taps themselves instead of getting the blocker
            // view. Any other root must be a ViewGroup or the cast fails.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
        } else {
            ((ViewGroup) view).addView(blockClickView, 0);
        }
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFullscreen && (getDialog() != null)) {
            // This runs after super.onStart, so the full-screen size applies to the window already
            // created for the dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Static versions of the ViewUtils lookups, so that code without a fragment instance can use
     * them too.
     */
    public static <T extends View> T byId(View v, int res) {
        return ViewUtils.byId(v, res);
    }

    public static <T extends View> T byIdWithClick(View v, int res, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(v, res, listener);
    }

    public void placeholderToast(String aToast) {
        ViewUtils.placeholderToast(getActivity(), aToast);
    }
}
