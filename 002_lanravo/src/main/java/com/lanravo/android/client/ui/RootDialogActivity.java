package com.lanravo.android.client.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Shows a dialog when the user's device is rooted.
 */
public class RootDialogActivity extends LanravoDialogActivity {

  /**
   * Runs after super.onCreate2, which sets hideNegativeButton from the intent extra, so these
   * values replace it.
   */
  @Override
  public final void onCreate2(Bundle state) {
    super.onCreate2(state);

    hideNegativeButton = true;
    title =
        getResources().getString(getResourceResolver().getStringId("lanravo_i10_root_title"));
    message =
        getResources().getString(getResourceResolver().getStringId("lanravo_i10_root_msg"));
    // The width is given in dp; it must be set after super.onCreate2 has inflated the layout.
    setDialogWidth(320);
    // This listener only closes the dialog and sets no result.
    setPositiveClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  public final void onPause2() {
    super.onPause2();
  }

  @Override
  protected final boolean isDataLoaded() {
    return true;
  }
}
