/*
 * Shows a full-screen loading overlay that cannot be cancelled, with an optional message and a
 * looping three-frame dots animation. The static show and dismiss helpers find the dialog by one
 * fixed tag, so callers can open and close it without keeping a reference. show dismisses any
 * dialog already under that tag before adding a new one.
 */
package com.lanravo.fragment.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.Timber;

public class ProgressModalDialog extends OverlayDialogFragment {
  /**
   * Tag shared by show and dismissInternal; the lookup only finds dialogs added under it.
   */
  private static final String TAG = ProgressModalDialog.class.getCanonicalName();
  private static final String ARG_MESSAGE = ".messageString";

  private AnimationDrawable loadingAnimation;
  private ImageView loadingImage;

  public static ProgressModalDialog newInstance(String aMessage) {
    // Builds on the no-argument factory so the arguments bundle exists before the message is put
    // into it.
    ProgressModalDialog dialog = newInstance();

    dialog.getArguments().putString(ARG_MESSAGE, aMessage);

    return dialog;
  }

  public static ProgressModalDialog newInstance() {
    ProgressModalDialog dialog = new ProgressModalDialog();

    dialog.setArguments(new Bundle());
    // Not cancelable, so back presses and outside taps do not close it; only the dismiss helpers
    // do.
    dialog.setCancelable(false);

    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setFullscreen(true);

    // Removes the dimming behind the window, but only when the dialog already exists at this
    // point.
    if (getDialog() != null) {
      getDialog().getWindow().setDimAmount(0.0f);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_progress_modal, container, false);

    // Without a message the layout's own text stays.
    if (getArguments().containsKey(ARG_MESSAGE)) {
      TextView msg = byId(view, R.id.skz_progress_message);
      msg.setText(getArguments().getString(ARG_MESSAGE));
    }

    loadingImage = byId(view, R.id.loading_dots);
    createAnimation();

    return view;
  }

  public static ProgressModalDialog show(FragmentManager aMgr) {
    dismiss(aMgr);

    // Instances created through show never carry a message.
    ProgressModalDialog dialog = newInstance();
    if (aMgr != null) {
      // Exceptions from show are logged instead of thrown, and the dialog is returned even if it
      // never appeared.
      try {
        dialog.show(aMgr, TAG);
      } catch (Exception e) {
        Timber.e("Could not close progress modal", e);
      }
    }

    return dialog;
  }

  public static void dismiss(FragmentManager aMgr) {
    dismissInternal(aMgr, false);
  }

  public static void dismissAllowStateLoss(FragmentManager aMgr) {
    dismissInternal(aMgr, true);
  }

  /**
   * allowStateLoss chooses dismissAllowingStateLoss, which may run after the host has saved its
   * state; the plain dismiss path logs any exception.
   */
  public static void dismissInternal(FragmentManager aMgr, Boolean allowStateLoss) {
    if (aMgr != null) {
      Fragment frag = aMgr.findFragmentByTag(TAG);
      if (frag != null && frag instanceof DialogFragment) {
        if (allowStateLoss) {
          ((DialogFragment) frag).dismissAllowingStateLoss();
        }
        else {
          try {
            ((DialogFragment) frag).dismiss();
          } catch (Exception e) {
            Timber.e(e, "Tried to dismiss loading dialog, but could not");
          }
        }
      }
    }
  }

  private void createAnimation() {
    BitmapDrawable frame_0 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_0);
    BitmapDrawable frame_1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_1);
    BitmapDrawable frame_2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_2);

    loadingAnimation = new AnimationDrawable();
    loadingAnimation.setOneShot(false);
    // Three frames of 200 ms each, looping, give a 600 ms cycle.
    loadingAnimation.addFrame(frame_0, 200);
    loadingAnimation.addFrame(frame_1, 200);
    loadingAnimation.addFrame(frame_2, 200);

    loadingImage.setImageDrawable(loadingAnimation);

    loadingAnimation.start();
  }
}
