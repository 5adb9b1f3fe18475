/*
 * Lets the user invite one gamer by email address, taken from an "emailAddr" intent extra, typed
 * in, or picked from device contacts. When the extra is present, the recipient field is locked and
 * the contacts picker is hidden. Sending shows a progress dialog, logs an analytics event and
 * passes a one-entry list holding the recipient field's text to AuthStore.addInvitees, along with
 * success and failure handlers that share the dialog. On a configuration change the current
 * recipient and message text are copied into fields, the views are looked up again, and
 * setupListeners writes the saved text back. A contact pick returns through onActivityResult with
 * request code 100.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanravo.InviteCancelListener;
import com.lanravo.InviteFailureHandler;
import com.lanravo.InviteSuccessHandler;
import com.lanravo.LanravoContext;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.AuthStore;

import java.util.ArrayList;
import java.util.List;

public class GamersEmailActivity extends LanravoBaseActivity {

  /**
   * Recipient and message text carried across view lookups; setupListeners copies both into the
   * fields each time it runs.
   */
  private String recipient;
  private String message;
  /**
   * True only when the launching intent carried "emailAddr". It is never reset, so every later
   * rebinding disables the recipient field and hides the contacts button again.
   */
  private boolean prefilled;

  private EditText recipientField;
  private EditText messageField;

  private Button cancelButton;
  private Button sendButton;

  private ImageButton contactsButton;

  @Override
  public final void onCreate2(final Bundle savedData) {
    super.onCreate2(savedData);

    setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers_email"));

    recipient = getIntent().getStringExtra("emailAddr");
    if (getIntent().getStringExtra("emailAddr") != null) {
      prefilled = true;
    }

    findViews();
    // Read from the freshly inflated field, so the first setupListeners call writes back whatever
    // default text the layout holds.
    message = messageField.getText().toString();
    setupListeners();
  }

  @Override
  public final void onConfigurationUpdated(final Configuration newConfig) {
    super.onConfigurationUpdated(newConfig);
    // Both texts are read before findViews replaces the field references, so setupListeners can
    // restore them into whatever views are found next.
    recipient = recipientField.getText().toString();
    message = messageField.getText().toString();
    findViews();
    setupListeners();
  }

  @Override
  public final void onStart2() {
    super.onStart2();
  }

  @Override
  public final void onStop2() {
    super.onStop2();
  }

  /**
   * Must run before setupListeners, which dereferences every field set here.
   */
  private void findViews() {
    recipientField = (EditText) findViewByName("lanravoGamersEmailTo");
    messageField = (EditText) findViewByName("lanravoGamersEmailMsg");

    cancelButton = (Button) findViewByName("lanravoGamersEmailCancel");
    sendButton = (Button) findViewByName("lanravoGamersEmailSend");

    contactsButton = (ImageButton) findViewByName("lanravoGamerEmailContacts");
  }

  private void setupListeners() {

    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Back and touch cannot dismiss the dialog. The cancel listener registered below is built
        // with the request id, which only exists once addInvitees returns.
        ProgressDialog dialog =
            ProgressDialog.show(GamersEmailActivity.this, null, getString(getResourceResolver().getStringId("lanravo_i10_gamers_invite_success_single")));
        dialog.setCancelable(false);

        InviteSuccessHandler successHandler = new InviteSuccessHandler(GamersEmailActivity.this, dialog);
        InviteFailureHandler failureHandler = new InviteFailureHandler(GamersEmailActivity.this, dialog);

        LanravoContext activeContext = getResourceResolver();
        Analytics.trackEvent(activeContext, GamersEmailActivity.this, "Invite Gamer Submit", null);

        List<String> contacts = new ArrayList<String>();
        // The list always holds exactly one entry: the raw field text, which may be empty.
        contacts.add(GamersEmailActivity.this.recipientField.getText().toString());

        int requestId =
            AuthStore.addInvitees(getTaskManager(), getCurrentUser(), contacts, successHandler,
                failureHandler);

        // Attached after the request starts because InviteCancelListener needs the id that
        // addInvitees returned.
        dialog.setOnCancelListener(new InviteCancelListener(GamersEmailActivity.this, requestId));
      }
    });

    contactsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        LanravoContext activeContext = getResourceResolver();
        Analytics.trackEvent(activeContext, GamersEmailActivity.this, "Invite Gamer Select Contact", null);
        // Request code 100 is the only one onActivityResult acts on.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
      }
    });

    messageField.setText(message);

    recipientField.setText(recipient);
    // Moving focus down from the recipient field lands on the message field.
    recipientField.setNextFocusDownId(messageField.getId());
    if (prefilled) {
      recipientField.setEnabled(false);
      contactsButton.setVisibility(View.GONE);
    }
  }

  /**
   * Takes the contact id from the last path segment of the returned URI and queries email rows
   * with that CONTACT_ID. Only the first row's address is used. For example, a URI ending in "/42"
   * matches rows whose CONTACT_ID is "42".
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      switch (requestCode) {

        case 100: {
          Uri uri = data.getData();
          String id = uri.getLastPathSegment();
          String email = null;

          Cursor emails = getContentResolver().query(
              ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
              ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
              new String[] {
                id
              }, null);

          if (emails.moveToFirst()) {
            email = emails.getString(emails
                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

            // For a null or empty address the toast appears, but the field is still set to that
            // value on the next line.
            if (email == null || email.length() <= 0) {
              Toast.makeText(this,
                  getString(getResourceResolver().getStringId("lanravo_i10_no_email_for_this_person")), Toast.LENGTH_SHORT).show();
            }

            recipientField.setText(email);
          } else {
            // No email rows at all: only the toast appears and the recipient field keeps its
            // previous text.
            Toast.makeText(this, getString(getResourceResolver().getStringId("lanravo_i10_no_email_for_this_person")),
                Toast.LENGTH_SHORT).show();
          }
          // Reached from both branches, so the cursor is closed whether or not a row was found.
          emails.close();
          break;
        }
      }
    }
  }
}
