/*
 * Base fragment that keeps taps from falling through to views beneath it and gives subclasses
 * helpers for navigation, dialogs, view lookup, toasts and the shared progress modal. Navigation
 * and dialog calls check attachment first, so they do nothing once the fragment has left its
 * activity. The progress helpers go through ProgressModalDialog on this fragment's manager.
 */
package com.lanravo.fragment.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanravo.activity.LanravoActivity;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ViewUtils;

public abstract class BaseLanravoFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Swallows clicks so they do not reach views underneath this fragment
        View blockClickView = new View(getActivity());
        // Full size, so it catches any tap that no content view consumes.
        blockClickView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blockClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Scroll views accept only one child, and a linear layout would give an extra view its own
        // slot, so these roots get a do-nothing listener on themselves. Any other root gets the
        // blocker at index 0, below every existing child, so real children still receive their
        // taps first. Such a root must be a ViewGroup or the cast throws ClassCastException.
        if ((view instanceof LinearLayout) || (view instanceof SwipeRefreshLayout)
                || (view instanceof ScrollView) || (view instanceof HorizontalScrollView))
        {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
        } else {
            ((ViewGroup) view).addView(blockClickView, 0);
        }
    }

    public void navigateTo(Fragment aFragment) {
        // Navigation is ignored when detached or when the host is not a LanravoActivity.
        if (!isDetached() && getActivity() instanceof LanravoActivity) {
            ((LanravoActivity) getActivity()).navigateTo(aFragment);
        }
    }

    public void showDialog(DialogFragment aFragment) {
        FragmentActivity activity = getActivity();
        if (activity != null && !isDetached()) {
            // Shown under the fixed tag "dialog". It is skipped when there is no activity or the
            // fragment is detached.
            aFragment.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    public <T extends View> T byId(View v, int res) {
        return ViewUtils.byId(v, res);
    }

    public <T extends View> T byIdWithClick(View v, int res,
                                            View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(v, res, listener);
    }

    public void placeholderToast(String aToast) {
        ViewUtils.placeholderToast(getActivity(), aToast);
    }

    /**
     * Default title. BaseHomeFragment copies whatever this returns into the activity title on
     * resume, so subclasses override it.
     */
    public String getTitle() {
        return "none";
    }

    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        FragmentManager fragmentManager = getFragmentManager();
        // Unlike showProgressModal, the hide paths skip the call when the manager is missing or
        // already destroyed.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            ProgressModalDialog.dismiss(fragmentManager);
        }
    }

    /**
     * Same guard as hideProgressModal, but it dismisses with state loss allowed, for calls that
     * may come after the activity has saved its state.
     */
    public void forceHideProgressModal() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            ProgressModalDialog.dismissAllowStateLoss(fragmentManager);
        }
    }
}
