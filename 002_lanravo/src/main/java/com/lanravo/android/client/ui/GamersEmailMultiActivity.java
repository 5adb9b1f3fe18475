/*
 * Confirms an email invitation to several contacts, received as a PlayerInfo list in the
 * "contacts" extra. A summary line is built from the first contact's name, plus the count of the
 * others when there is more than one, and shown in a read-only view. Sending collects every
 * contact's email address and passes them to AuthStore.addInvitees while a progress dialog that
 * cannot be cancelled by back or touch is shown. On a configuration change the shown summary and
 * the message text are saved, the views are looked up again, and listeners are rebound.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.InviteGamersCancelListener;
import com.lanravo.InviteGamersFailureHandler;
import com.lanravo.InviteGamersSuccessHandler;
import com.lanravo.PlayerInfo;
import com.lanravo.LanravoContext;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.AuthStore;

import java.util.ArrayList;
import java.util.List;

public class GamersEmailMultiActivity extends LanravoBaseActivity {

  private String recipients;
  private String message;

  /**
   * Set once in onCreate2 from the intent and never changed; the send handler reads every entry.
   */
  private List<PlayerInfo> contacts;

  private TextView recipientsView;
  private EditText messageField;

  private Button cancelButton;
  private Button sendButton;

  @Override
  public final void onCreate2(final Bundle savedData) {
    super.onCreate2(savedData);

    setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_gamers_email_multi"));

    contacts = getIntent().getParcelableArrayListExtra("contacts");

    findViews();
    message = messageField.getText().toString();
    // Example: with contacts Ann, Bo and Cy, the multi_to_multi string is formatted with "Ann" and
    // "2". A single contact uses the plain form with only its name.
    if (contacts.size() <= 1) {
      recipients = CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i10_gamers_email_multi_to"), contacts.get(0).name);
    } else {
      recipients =
          CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i10_gamers_email_multi_to_multi"), contacts.get(0).name,
              String.valueOf(contacts.size() - 1));
    }
    setupListeners();
  }

  @Override
  public final void onConfigurationUpdated(final Configuration newConfig) {
    super.onConfigurationUpdated(newConfig);
    // The already formatted summary is read back from the view, so setupListeners shows it
    // unchanged after the views are looked up again.
    recipients = recipientsView.getText().toString();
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

  private void findViews() {
    recipientsView = (TextView) findViewByName("lanravoGamersEmailTo");
    messageField = (EditText) findViewByName("lanravoGamersEmailMsg");

    cancelButton = (Button) findViewByName("lanravoGamersEmailCancel");
    sendButton = (Button) findViewByName("lanravoGamersEmailSend");
  }

  private void setupListeners() {

    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // The dialog is shown before the request starts and is handed to both handlers below.
        ProgressDialog dialog =
            ProgressDialog.show(GamersEmailMultiActivity.this, null, getString(getResourceResolver().getStringId("lanravo_i10_gamers_invite_success_multi")));
        dialog.setCancelable(false);

        List<String> contactsList = new ArrayList<String>();
        // Each contact's email, the address set by the contact loader, is what gets sent.
        for (PlayerInfo contact : GamersEmailMultiActivity.this.contacts) {
          // Addresses keep the order of the list passed in the intent.
          contactsList.add(contact.email);
        }

        InviteGamersSuccessHandler successHandler = new InviteGamersSuccessHandler(GamersEmailMultiActivity.this, dialog);
        InviteGamersFailureHandler failureHandler = new InviteGamersFailureHandler(GamersEmailMultiActivity.this, dialog);

        LanravoContext activeContext = getResourceResolver();
        Analytics.trackEvent(activeContext, GamersEmailMultiActivity.this, "Invite Gamers Submit", null);

        int requestId =
            AuthStore.addInvitees(getTaskManager(), getCurrentUser(), contactsList, successHandler,
                failureHandler);

        // The cancel listener needs the request id, so it can only be attached after addInvitees
        // returns.
        dialog.setOnCancelListener(new InviteGamersCancelListener(GamersEmailMultiActivity.this, requestId));
      }
    });

    // Restores the text saved in onCreate2 or onConfigurationUpdated into the views just found.
    messageField.setText(message);

    recipientsView.setText(recipients);
    recipientsView.setNextFocusDownId(recipientsView.getId());
  }

}
