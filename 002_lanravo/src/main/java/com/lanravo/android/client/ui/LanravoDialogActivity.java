/*
 * Shows a dialog-styled activity whose title, message, progress text and button labels arrive as
 * intent extras. The static show helpers turn string resource names into text through the resource
 * resolver, format the message and start the activity, sometimes for a result. onCreate2 inflates
 * the layout named by layoutName, finds each view by name and copies the extras into fields, and
 * onStart2 pushes those fields into the views through updateViews. Subclasses change the fields
 * and call updateViews again, swap in their own content with showContent, and cover it with a
 * progress view through setProgressVisible.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanravo.LanravoContext;
import com.lanravo.android.client.Analytics;

import java.util.Map;

/**
 * General-purpose dialog activity.
 */
public class LanravoDialogActivity extends LanravoBaseActivity {

  // Data
  String title = null;
  String message = null;
  String negativeButtonText = null;
  String positiveButtonText = null;
  /**
   * When both hide flags are true, updateViews hides the whole footer. Subclasses in this package
   * assign these flags directly.
   */
  boolean hideNegativeButton = false;
  boolean hidePositiveButton = false;
  /**
   * Null until setPositiveClickListener stores one or updateViews caches its default. From then on
   * it is reused on every later updateViews.
   */
  private View.OnClickListener positiveListener = null;
  /**
   * Same lazy caching as positiveListener. A subclass can assign it before the first start to
   * replace the default cancel behaviour.
   */
  View.OnClickListener negativeListener = null;
  String progressText = null;
  private boolean finishOnStop;
  /**
   * Checked by the default click listener after the hook runs; while false, a click runs the hook
   * but leaves the dialog open with no result.
   */
  boolean positiveEnabled = true;
  private boolean negativeEnabled = true;

  // Views
  private TextView titleView;
  private ScrollView messageScroll;
  TextView messageView;
  private TextView progressTextView;
  private ViewGroup containerView;
  private View progressView;
  /**
   * The view that setProgressVisible swaps with the progress view: messageScroll at first, and
   * containerView once showContent has run.
   */
  private View contentView;
  private View footerView;
  private Button cancelButton;
  Button actionButton;
  private View buttonDivider;

  /**
   * Read by onCreate2 to inflate the view, so a subclass must change it before super.onCreate2
   * runs.
   */
  protected String layoutName = "lanravo_i10_dialog";

  /**
   * Shows only the positive button and asks for no result. Title and message are resource names,
   * and messageArgs fill the message's format placeholders.
   */
  public static void showDialog(LanravoBaseActivity from, String title, String message,
      String... messageArgs) {
    showDialogHideNegative(from, null, title, message, messageArgs);
  }

  /**
   * Like showDialog, but the caller's onActivityResult receives requestCode, with RESULT_OK when
   * the default positive listener closes the dialog.
   */
  public static void showDialogWithRequestCode(LanravoBaseActivity from,
      int requestCode, String title, String message, String... messageArgs) {
    showDialogHideNegative(from, Integer.valueOf(requestCode), title, message, messageArgs);
  }

  /**
   * Only the title and message names are checked. If either resolves to an id of zero or less, the
   * method returns and no dialog is shown. A null requestCode starts the dialog without asking for
   * a result.
   */
  public static void showDialogWithButtons(LanravoBaseActivity from, Integer requestCode,
      String title, String message, String positiveButton, String negativeButton,
      String... messageArgs) {
    final Intent intent = new Intent(from, LanravoDialogActivity.class);
    final LanravoContext resourceResolver = from.getResourceResolver();
    final int titleId = resourceResolver.getStringId(title);
    if (titleId <= 0) {
      return;
    }
    final int messageId = resourceResolver.getStringId(message);
    if (messageId <= 0) {
      return;
    }

    intent.putExtra("dialogTitle", from.getResources().getString(titleId));
    // The (Object[]) cast hands messageArgs over as the format array itself, so each arg fills one
    // placeholder; for example, "%1$s points" with args {"12"} gives "12 points".
    intent.putExtra("dialogMessage",
        from.getResources().getString(messageId, (Object[]) messageArgs));
    intent.putExtra("positiveButtonText",
        from.getResources().getString(resourceResolver.getStringId(positiveButton)));
    intent.putExtra("negativeButtonText",
        from.getResources().getString(resourceResolver.getStringId(negativeButton)));

    if (requestCode == null) {
      from.startActivity(intent);
    } else {
      from.startActivityForResult(intent, requestCode.intValue());
    }
  }

  /**
   * Shared by showDialog and showDialogWithRequestCode. It differs from showDialogWithButtons by
   * setting hideNegativeButton and leaving both button labels to the layout.
   */
  private static void showDialogHideNegative(LanravoBaseActivity from, Integer requestCode,
      String title, String message, String... messageArgs) {
    final Intent intent = new Intent(from, LanravoDialogActivity.class);
    final LanravoContext resourceResolver = from.getResourceResolver();
    final int titleId = resourceResolver.getStringId(title);
    if (titleId <= 0) {
      return;
    }
    final int messageId = resourceResolver.getStringId(message);
    if (messageId <= 0) {
      return;
    }
    intent.putExtra("dialogTitle", from.getResources().getString(titleId));
    intent.putExtra("dialogMessage",
        from.getResources().getString(messageId, (Object[]) messageArgs));
    intent.putExtra("hideNegativeButton", true);

    if (requestCode == null) {
      from.startActivity(intent);
    } else {
      from.startActivityForResult(intent, requestCode.intValue());
    }
  }

  /**
   * For any other status, the message comes from getErrorMessage and the title from the
   * lanravo_error string. The dialog starts without a request code, so no result is returned.
   */
  public static void showErrorDialog(LanravoBaseActivity activity, int status, String msg) {
    // Location errors get their own dialog with a link to the location settings
    if (status == 2032) {
      showLocationError(activity);
      return;
    }
    String message = activity.getErrorMessage(status, msg);
    String title = activity.getResources().getString(activity.getResourceResolver().getStringId(
        "lanravo_error"));

    final Intent intent = new Intent(activity, LanravoDialogActivity.class);
    intent.putExtra("dialogTitle", title);
    intent.putExtra("dialogMessage", message);
    intent.putExtra("hideNegativeButton", true);
    activity.startActivity(intent);

  }

  /**
   * Started for a result with request code 2032, the same value showErrorDialog checks, so the
   * caller's onActivityResult receives 2032. The positive button carries the location-settings
   * label.
   */
  public static void showLocationError(LanravoBaseActivity activity) {
    String title = activity.getResources().getString(activity.getResourceResolver().getStringId(
        "lanravo_error"));
    String message =
        activity.getResources().getString(activity.getResourceResolver().getStringId(
            "lanravo_location_error_mock"));
    String locationSettings =
        activity.getResources().getString(activity.getResourceResolver().getStringId(
            "lanravo_location_settings"));

    final Intent intent = new Intent(activity, LanravoDialogActivity.class);
    intent.putExtra("dialogTitle", title);
    intent.putExtra("dialogMessage", message);
    intent.putExtra("positiveButtonText", locationSettings);
    activity.startActivityForResult(intent, 2032);
  }

  @Override
  public void onCreate2(Bundle state) {
    super.onCreate2(state);
    setContentView(getResourceResolver().getLayoutId(layoutName));
    titleView = (TextView) findViewByName("lanravoDialogTitle");
    messageScroll = (ScrollView) findViewByName("lanravoDialogMessageScroll");
    messageView = (TextView) findViewByName("lanravoDialogMessage");
    containerView = (ViewGroup) findViewByName("lanravoDialogContainer");
    progressView = findViewByName("lanravoProgressView");
    progressTextView = (TextView) findViewByName("lanravoProgressText");
    footerView = findViewByName("lanravoDialogFooter");
    // The message scroll is the content until showContent swaps in another view.
    // setProgressVisible toggles whichever is current.
    contentView = messageScroll;
    cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
    actionButton = (Button) findViewByName("lanravoDialogActionButton");
    buttonDivider = findViewByName("lanravoDialogButtonDivider");

    messageView.setTypeface(romanTypeface);
    progressTextView.setTypeface(romanTypeface);
    final Intent intent = getIntent();
    // Each string extra overwrites its field only when present, so a missing extra leaves the
    // field's earlier value.
    String newVal = intent.getStringExtra("dialogTitle");
    if (newVal != null) {
      title = newVal;
    }
    newVal = intent.getStringExtra("dialogMessage");
    if (newVal != null) {
      message = newVal;
    }
    newVal = intent.getStringExtra("progressText");
    if (newVal != null) {
      progressText = newVal;
    }
    newVal = intent.getStringExtra("negativeButtonText");
    if (newVal != null) {
      negativeButtonText = newVal;
    }
    newVal = intent.getStringExtra("positiveButtonText");
    if (newVal != null) {
      positiveButtonText = newVal;
    }
    // Unlike the strings, the boolean extras always overwrite, defaulting to false. A subclass
    // wanting a fixed value must assign it after super.onCreate2, as RootDialogActivity does.
    hideNegativeButton = intent.getBooleanExtra("hideNegativeButton", false);
    hidePositiveButton = intent.getBooleanExtra("hidePositiveButton", false);
    finishOnStop = intent.getBooleanExtra("finishOnStop", false);
    // The default of -1, or any value below 1, keeps the layout's own width; a positive value goes
    // through setDialogWidth's dp-to-pixel conversion.
    int widthDp = intent.getIntExtra("widthDip", -1);
    if (widthDp > 0) {
      setDialogWidth(widthDp);
    }
  }

  @Override
  public void addTrackingParams(Map<String, String> params) {
    super.addTrackingParams(params);
    // Title and message may still be null here when neither an extra nor a subclass set them.
    params.put("DialogTitle", title);
    params.put("DialogMessage", message);
  }

  @Override
  public void onStart2() {
    // Text and buttons are re-applied on every start, so fields changed while stopped show up
    // here.
    super.onStart2();
    updateViews();
  }

  @Override
  public void onStop2() {
    super.onStop2();
    // With the finishOnStop extra set, the dialog closes on every stop.
    if (finishOnStop) {
      finish();
    }
  }

  /**
   * Null text fields leave the view's current text untouched, so setting a field to null does not
   * clear what is shown. Footer rule: when both buttons are hidden the footer is GONE; otherwise
   * each button is shown or hidden on its own, and the divider is hidden whenever either one is.
   */
  protected void updateViews() {
    if (title != null) {
      if (titleView != null) {
        titleView.setText(title);
      }
    }
    if (message != null) {
      if (messageView != null) {
        messageView.setText(message);
      }
    }
    if (progressText != null) {
      if (progressTextView != null) {
        progressTextView.setText(progressText);
      }
    }
    if (hideNegativeButton && hidePositiveButton) {
      footerView.setVisibility(View.GONE);
    } else {
      footerView.setVisibility(View.VISIBLE);
      if (hideNegativeButton) {
        cancelButton.setVisibility(View.GONE);
        if (buttonDivider != null) {
          buttonDivider.setVisibility(View.GONE);
        }
      } else {
        cancelButton.setVisibility(View.VISIBLE);
        // A stored negativeListener wins. Otherwise a default is built and cached in the field, so
        // repeated updateViews calls reuse one instance.
        cancelButton.setOnClickListener(negativeListener != null
            ? negativeListener
            : (negativeListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                LanravoDialogActivity.this.onNegativeClicked();
                // onNegativeClicked always runs first, and only then does the enabled flag decide
                // whether the dialog sets RESULT_CANCELED and finishes.
                if (isNegativeEnabled(LanravoDialogActivity.this)) {
                  setResult(Activity.RESULT_CANCELED);
                  finish();
                }
              }
            }));
        if (negativeButtonText != null) {
          cancelButton.setText(negativeButtonText);
        }
      }
      if (hidePositiveButton) {
        actionButton.setVisibility(View.GONE);
        if (buttonDivider != null) {
          buttonDivider.setVisibility(View.GONE);
        }
      } else {
        actionButton.setVisibility(View.VISIBLE);
        // Mirrors the negative branch: a stored listener is reused, and the default sets RESULT_OK
        // and finishes only when positiveEnabled is true.
        actionButton.setOnClickListener(positiveListener != null
            ? positiveListener
            : (positiveListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                LanravoDialogActivity.this.onPositiveClicked();
                if (isPositiveEnabled(LanravoDialogActivity.this)) {
                  setResult(Activity.RESULT_OK);
                  finish();
                }
              }
            }));
        if (positiveButtonText != null) {
          actionButton.setText(positiveButtonText);
        }
      }
    }
  }

  /**
   * Writes the pixel width into the existing layout params of the lanravoDialog view, so the
   * layout must already be inflated, as it is after onCreate2.
   */
  protected final void setDialogWidth(int widthDp) {
    final int widthPx = Analytics.dpToPx(this, widthDp);
    View dialog = findViewByName("lanravoDialog");
    dialog.getLayoutParams().width = widthPx;
  }

  /**
   * Nothing is removed from the container first, so calling this twice shows both views.
   * contentView moves to the container so progress toggling affects the new content.
   */
  protected final void showContent(View content) {
    messageScroll.setVisibility(View.GONE);
    containerView.setVisibility(View.VISIBLE);
    containerView.addView(content);
    contentView = containerView;
  }

  /**
   * When showing progress, the progress view is stretched to the content's height if the content
   * is taller; for example, 400px of content over a 120px progress view sets the progress view to
   * 400px. Before layout, both heights read 0 and no stretch happens.
   */
  public final void setProgressVisible(boolean visible) {
    if (visible) {
      if (contentView.getHeight() > progressView.getHeight()) {
        progressView.getLayoutParams().height = contentView.getHeight();
      }
      progressView.setVisibility(View.VISIBLE);
      contentView.setVisibility(View.GONE);
    } else {
      progressView.setVisibility(View.GONE);
      contentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hooks called only by the default listeners, before the enabled check. A listener set through
   * setPositiveClickListener replaces the default and so skips onPositiveClicked.
   */
  public void onPositiveClicked() {

  }

  public void onNegativeClicked() {

  }

  /**
   * Also stored, so updateViews reuses it instead of the default listener. This works before
   * the button exists.
   */
  public final void setPositiveClickListener(View.OnClickListener listener) {
    if (actionButton != null) {
      actionButton.setOnClickListener(listener);
    }
    positiveListener = listener;
  }

  public final Button getActionButton() {
    return actionButton;
  }

  public static boolean isNegativeEnabled(LanravoDialogActivity activity) {
    return activity.negativeEnabled;
  }

  public static boolean isPositiveEnabled(LanravoDialogActivity activity) {
    return activity.positiveEnabled;
  }
}
