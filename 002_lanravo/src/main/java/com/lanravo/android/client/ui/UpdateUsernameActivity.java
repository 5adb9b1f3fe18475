/*
 * Lets the signed-in user pick a new username and sends it to the server as a USER_UPDATE request.
 * onCreate2 sets the layout and then calls findViews and setupViews, which a subclass can override
 * to bind its own views. submitUsername checks length and connectivity, shows a cancelable
 * progress dialog, disables the submit button and keeps the request id so cancelling the dialog
 * can cancel the request; on success it logs the user in with the returned record and finishes
 * with RESULT_OK.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravo.NetworkTasks;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for changing the signed-in user's name; subclasses swap the layout through
 * findViews and setupViews.
 */
public class UpdateUsernameActivity extends LanravoBaseActivity
{

	/**
	 * A subclass's findViews assigns these to its own views; submitUsername reads whatever they
	 * hold.
	 */
	public EditText username;
	public Button submitButton;

	/**
	 * Id returned by the last sendRequest; the dialog's cancel listener passes it to
	 * cancelRequest.
	 */
	private int requestId;

	@Override
	public void onCreate2(Bundle savedInstance)
	{
		super.onCreate2(savedInstance);

		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_change_username"));

		// setupViews uses the views findViews looked up, so this order is required.
		findViews();
		setupViews();
	}

	protected void findViews()
	{
		submitButton = (Button)findViewByName("lanravoUpdateButton");
		username = (EditText)findViewByName("lanravoUsername");
	}

	protected void setupViews()
	{
		username.setText(getInitialUsername());
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Analytics.trackEvent(UpdateUsernameActivity.this.getResourceResolver(), UpdateUsernameActivity.this, "Change Username Submit", null);

				submitUsername();
			}
		});
	}

	protected final String getInitialUsername()
	{
		String initialUsername = "";
		// The current user must be non-null; a null or empty name yields an empty string.
		if ((getCurrentUser().username != null) && (getCurrentUser().username.length() > 0))
			initialUsername = getCurrentUser().username;
		return initialUsername;
	}

	public final void submitUsername()
	{
		// At least two characters are needed; shorter input returns silently, with no message and
		// the button left enabled.
		boolean usernameLongEnough = username.getText().toString().length() > 1;
		if (!usernameLongEnough) {
			return;
		}

		// Without a connection a dialog asks for the network and nothing is sent.
		if (!getResourceResolver().getHardwareModule().isConnected()) {
			LanravoDialogActivity.showDialog(this, "lanravo_network_required_title", "lanravo_network_required_message", new String[0]);
			return;
		}

		String newUsername = username.getText().toString();
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(getResourceResolver().getStringId("lanravo_my_account_updating")));

		// Cancelling the dialog cancels the request by its stored id and re-enables the button.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public final void onCancel(DialogInterface dialog) {
				try {
					dialog.dismiss();
				} catch (Exception localException) {
				}
				UpdateUsernameActivity.this.getTaskManager().cancelRequest(UpdateUsernameActivity.this.requestId);
				UpdateUsernameActivity.this.submitButton.setEnabled(true);
			}

		});
		submitButton.setEnabled(false);
		Map callParams = new HashMap();
		callParams.put("username", newUsername);
		callParams.put("format", "json");

		// The id is stored when sendRequest returns; the cancel listener reads it only when the
		// dialog is cancelled.
		this.requestId = this.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_UPDATE, new NetworkTasks.NetworkCallback()
		{
			public final void onResult(ServerResponse response)
			{
			}

			public final void onResponse(int responseCode, ServerResponse response)
			{
				try
				{
					dialog.dismiss();
				}
				catch (Exception localException)
				{
				}
				// The button comes back on whether the update succeeded or not.
				UpdateUsernameActivity.this.submitButton.setEnabled(true);

				if (response.success) {
					Analytics.trackEvent(UpdateUsernameActivity.this.getResourceResolver(), UpdateUsernameActivity.this, "Change Username Success", null);

					LanravoUser playerData = new LanravoUser((JSONObject)response.result);
					Analytics.login(playerData, null, false, UpdateUsernameActivity.this.getResourceResolver(), UpdateUsernameActivity.this);

					Toast.makeText(UpdateUsernameActivity.this, UpdateUsernameActivity.this.getString(UpdateUsernameActivity.this.getResourceResolver().getStringId("lanravo_my_account_update_username_success_message")), Toast.LENGTH_SHORT).show();

					// RESULT_OK tells the caller the name changed.
					UpdateUsernameActivity.this.setResult(RESULT_OK);
					UpdateUsernameActivity.this.finish();
				} else {
					Analytics.trackEvent(UpdateUsernameActivity.this.getResourceResolver(), UpdateUsernameActivity.this, "Change Username Failed", null);
					// The server's status and message go to the error dialog.
					UpdateUsernameActivity.this.showErrorDialog(response.status, response.message);
				}
			}

			public final void onFailure(int statusCode, String errorText)
			{
				Analytics.trackEvent(UpdateUsernameActivity.this.getResourceResolver(), UpdateUsernameActivity.this, "Change Username Failed", null);
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				UpdateUsernameActivity.this.submitButton.setEnabled(true);

				UpdateUsernameActivity.this.showErrorDialog(statusCode, errorText);
			}
		}
		, callParams);
	}
}
