/*
 * Full-screen overlay dialog whose root is a MaskingFrameLayout, painted with a mask color over
 * the given rectangles and holding the subclass view from createView. Color and areas are set
 * through the setters before showing and survive recreation through the saved-state bundle. When
 * no color was ever set, it falls back to the tutorial overlay color resource.
 */
package com.lanravo.fragment.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.widget.MaskingFrameLayout;

import java.util.Arrays;

public abstract class MaskingOverlayDialog extends OverlayDialogFragment {

    private static final String ARG_MASK_AREAS = ".maskAreas";
    private static final String ARG_MASK_COLOR = ".maskColor";

    /**
     * Null means no areas were set. The array goes as is to MaskingFrameLayout.
     */
    protected Rect[] mMaskAreas;
    /**
     * Boxed so that null can mean unset; onCreateView then fills in the resource default.
     */
    protected Integer mMaskColor;

    public void setMaskColor(int aMaskColor) {
        mMaskColor = aMaskColor;
    }

    public void setMaskArea(Rect aMaskArea) {
        mMaskAreas = new Rect[1];
        mMaskAreas[0] = aMaskArea;
    }

    public void setMaskAreas(Rect... aMaskAreas) {
        mMaskAreas = aMaskAreas;
    }

    public void setMask(int aMaskColor, Rect... aMaskedAreas) {
        mMaskColor = aMaskColor;
        mMaskAreas = aMaskedAreas;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes OverlayDialogFragment.onStart stretch the dialog window to the full screen.
        setFullscreen(true);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_MASK_COLOR)) {
                mMaskColor = savedInstanceState.getInt(ARG_MASK_COLOR);
            }
            if (savedInstanceState.containsKey(ARG_MASK_AREAS)) {
                Parcelable[] savedAreas = savedInstanceState.getParcelableArray(ARG_MASK_AREAS);
                // getParcelableArray yields a Parcelable[] that cannot be cast to Rect[], so the
                // elements are copied into a new Rect[] of the same length.
                mMaskAreas = Arrays.copyOf(savedAreas, savedAreas.length, Rect[].class);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMaskColor != null) {
            outState.putInt(ARG_MASK_COLOR, mMaskColor);
        }
        if (mMaskAreas != null) {
            outState.putParcelableArray(ARG_MASK_AREAS, mMaskAreas);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (getDialog() != null) {
            // A dim amount of zero leaves the mask as the only darkening over the screen.
            getDialog().getWindow().setDimAmount(0.0f);
        }

        if (mMaskColor == null) {
            mMaskColor = getResources().getColor(R.color.tutorial_overlay);
        }

        MaskingFrameLayout maskingFrameLayout =
                new MaskingFrameLayout(getActivity(), mMaskColor, mMaskAreas);

        // The masking layout is passed in as the container, so a subclass may inflate straight
        // into it. The guard below then avoids adding that view a second time.
        View view = createView(inflater, maskingFrameLayout, savedInstanceState);

        // Only add the view if createView did not attach it itself
        if (maskingFrameLayout.getChildCount() == 0)
        {
            maskingFrameLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The mask layout, not the subclass view, becomes the fragment's root view.
        return maskingFrameLayout;
    }


    protected abstract View createView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState);

}
