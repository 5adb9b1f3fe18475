/*
 * Shows a first-use dialog with three choices: browse device contacts in GamersInviteActivity,
 * type an address in GamersEmailActivity, or close. The dialog width is set to 500 in landscape
 * and 300 otherwise, both at creation and on each configuration change.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

public class GamersFirstUseDialogActivity extends LanravoDialogActivity {

  private View contactsButton;
  private View emailButton;
  private View doneButton;

  @Override
  public final void onCreate2(Bundle savedData) {
    super.onCreate2(savedData);

    setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_gamers"));

    // The same orientation check repeats in onConfigurationUpdated, so rotating the device resizes
    // the dialog.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setDialogWidth(500);
    } else {
      setDialogWidth(300);
    }

    contactsButton = findViewByName("lanravoGamersDialogContacts");
    emailButton = findViewByName("lanravoGamersDialogEmail");
    doneButton = findViewByName("lanravoGamersDialogDone");

    // Called only after the three views are found, because updateViews dereferences each of them.
    updateViews();
  }

  @Override
  public final void onConfigurationUpdated(Configuration config) {
    super.onConfigurationUpdated(config);

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setDialogWidth(500);
    } else {
      setDialogWidth(300);
    }
  }

  @Override
  protected final void updateViews() {
    super.updateViews();

    contactsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startActivity(new Intent(GamersFirstUseDialogActivity.this, GamersInviteActivity.class));
      }
    });

    emailButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // No "emailAddr" extra is sent, so the email screen opens with an editable recipient field
        // and its contacts button shown.
        startActivity(new Intent(GamersFirstUseDialogActivity.this, GamersEmailActivity.class));
      }
    });

    doneButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Done just closes this dialog the same way the back key does.
        onBackPressed();
      }
    });

  }
}
