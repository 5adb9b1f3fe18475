/*
 * Edits one section of the user's account, chosen by the integer "mode" extra: 1 username, 2
 * withdraw address and SSN, 3 name and email, 4 deposit ZIP, 5 password. onCreate2 looks up only
 * that mode's fields and fills them from the current user. onSave and onRestoreExtras carry the
 * typed text across recreation under keys chosen by mode. onSubmitClick validates the input,
 * checks connectivity, shows a progress dialog, and builds parameters from whichever field
 * references are non-null. It then sends a password-change or update request. Success saves the
 * returned user and finishes with RESULT_OK; failure enables the button and shows an error.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanravo.NetworkTasks;
import com.lanravo.FieldValidator;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountDetailsActivity extends LanravoBaseActivity {

	/**
	 * 0 means no mode was passed, since it is the default used when reading the extra.
	 */
	private int mode = 0;
	private ProgressDialog progressDialog;

	private View usernameSection;
	private View withdrawSection;
	private View personalSection;
	private View depositSection;
	private View passwordSection;
	private View updateButton;

	private EditText usernameField;
	private EditText withdrawAddressField;
	private EditText withdrawAptField;
	private EditText withdrawZipField;
	private EditText withdrawSsnField;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText emailField;
	private EditText depositZipField;
	private EditText currentPasswordField;
	private EditText newPasswordField;

	@Override
	public final void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		mode = getIntent().getIntExtra("mode", 0);

		// finish() does not end this method, so the rest still runs; with mode 0 no switch case
		// matches and no fields are looked up.
		if (mode == 0)
			finish();

		setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_my_account_details"));

		usernameSection = findViewByName("lanravoMyAccountUsername");
		withdrawSection = findViewByName("lanravoWithdrawInformation");
		personalSection = findViewByName("lanravoPersonalInformation");
		depositSection = findViewByName("lanravoDepositInformation");
		passwordSection = findViewByName("lanravoChangePassword");
		updateButton = findViewByName("lanravoUpdateButton");

		// Fields outside the current mode stay null. onSubmitClick relies on this to send only
		// this mode's parameters.
		switch (mode) {
		case 1:
			usernameField = (EditText) findViewByName("lanravoUsername");
			break;
		case 2:
			withdrawAddressField = (EditText) findViewByName("lanravoWithdrawAddress");
			withdrawAptField = (EditText) findViewByName("lanravoWithdrawApt");
			withdrawSsnField = (EditText) findViewByName("lanravoWithdrawSSN");
			withdrawZipField = (EditText) findViewByName("lanravoWithdrawZip");
			break;
		case 3:
			firstNameField = (EditText) findViewByName("lanravoFirstName");
			lastNameField = (EditText) findViewByName("lanravoLastName");
			emailField = (EditText) findViewByName("lanravoEmail");
			break;
		case 4:
			depositZipField = (EditText) findViewByName("lanravoDepositZip");
			break;
		case 5:
			currentPasswordField = (EditText) findViewByName("lanravoCurrentPassword");
			newPasswordField = (EditText) findViewByName("lanravoNewPassword");
			break;
		}

		switch (mode) {
		case 1:
			usernameSection.setVisibility(View.VISIBLE);
			usernameField.setText(getCurrentUser().username);
			break;
		case 2:
			withdrawSection.setVisibility(View.VISIBLE);

			// Without a shipping address the three address fields stay empty, but the SSN field is
			// still filled.
			if (getCurrentUser().shippingAddress != null) {
				withdrawAddressField.setText(getCurrentUser().shippingAddress.street);
				withdrawAptField.setText(getCurrentUser().shippingAddress.street2);
				withdrawZipField.setText(getCurrentUser().shippingAddress.zip);
			}

			String ssn = getCurrentUser().ssn;

			// Only the last four digits of the SSN are shown
			if (ssn != null && ssn.length() >= 4) {
				// The masked text stays in the field; submit sends "ssn" only if the user
				// retypes it.
				ssn = "xxx-xx-" + ssn.substring(ssn.length() - 4);
			}

			withdrawSsnField.setText(ssn);
			break;
		case 3:
			personalSection.setVisibility(View.VISIBLE);

			firstNameField.setText(getCurrentUser().firstName);
			lastNameField.setText(getCurrentUser().lastName);
			emailField.setText(getCurrentUser().email);
			break;
		case 4:
			depositSection.setVisibility(View.VISIBLE);

			if (getCurrentUser().billingAddress != null) {
				depositZipField.setText(getCurrentUser().billingAddress.zip);
			}
			break;
		case 5:
			passwordSection.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public final void onSave(Bundle outState) {
		super.onSave(outState);

		// Each key written here must match the key read in onRestoreExtras for the same mode.
		switch (mode) {
		case 1:
			outState.putString("username", usernameField.getText().toString());
			break;
		case 2:
			outState.putString("withdrawAddr", withdrawAddressField.getText().toString());
			outState.putString("withdrawApt", withdrawAptField.getText().toString());
			outState.putString("withdrawZip", withdrawZipField.getText().toString());
			outState.putString("withdrawSSN", withdrawSsnField.getText().toString());
			break;
		case 3:
			outState.putString("firstName", firstNameField.getText().toString());
			outState.putString("lastName", lastNameField.getText().toString());
			outState.putString("email", emailField.getText().toString());
			break;
		case 4:
			outState.putString("depositZip", depositZipField.getText().toString());
			break;
		case 5:
			outState.putString("currentPassword", currentPasswordField.getText().toString());
			outState.putString("newPassword", newPasswordField.getText().toString());
			break;
		}
	}

	@Override
	public final void onRestoreExtras(Bundle extras) {
		super.onRestoreExtras(extras);

		// This assumes onCreate2 has already set mode and looked up its fields; otherwise the
		// field references are null.
		switch (mode) {
		case 1:
			usernameField.setText(extras.getString("username"));
			break;
		case 2:
			withdrawAddressField.setText(extras.getString("withdrawAddr"));
			withdrawAptField.setText(extras.getString("withdrawApt"));
			withdrawZipField.setText(extras.getString("withdrawZip"));
			withdrawSsnField.setText(extras.getString("withdrawSSN"));
			break;
		case 3:
			firstNameField.setText(extras.getString("firstName"));
			lastNameField.setText(extras.getString("lastName"));
			emailField.setText(extras.getString("email"));
			break;
		case 4:
			depositZipField.setText(extras.getString("depositZip"));
			break;
		case 5:
			currentPasswordField.setText(extras.getString("currentPassword"));
			newPasswordField.setText(extras.getString("newPassword"));
			break;
		}
	}

	public void onSubmitClick(View view) {
		boolean ready = false;

		// Only mode 1 (at least one character) and mode 3 (email format) are checked here. Modes
		// 2, 4 and 5 go through with any text, even empty text.
		switch (mode) {
		case 1:
			ready = new FieldValidator(usernameField.getText().toString())
					.setMinLength(1).isValid();
			break;
		case 2:
			ready = true;
			break;
		case 3:
			FieldValidator emailValidator = new FieldValidator(emailField.getText().toString());
			emailValidator.email = true;

			if (emailValidator.isValid()) {
				ready = true;
			} else {
				// An invalid email focuses the field and shows the error on it; ready stays false,
				// so nothing is sent.
				emailField.requestFocus();
				emailField.setError(getResources().getString(
						getResourceResolver().getStringId("lanravo_i4_my_account_error_email_invalid")));
			}
			break;
		case 4:
			ready = true;
			break;
		case 5:
			ready = true;
			break;
		}

		if (ready == false) {
			return;
		}

		// Without a connection a dialog is shown and no progress dialog or request is created.
		if (!getResourceResolver().getHardwareModule().isConnected()) {
			LanravoDialogActivity.showDialog(this, "lanravo_network_required_title", "lanravo_network_required_message",
					new String[0]);
			return;
		}

		// Both callbacks dismiss this dialog, inside try blocks so an exception from dismiss is
		// ignored.
		progressDialog = ProgressDialog.show(MyAccountDetailsActivity.this, null,
				getString(getResourceResolver().getStringId("lanravo_i4_my_account_updating")));

		switch (mode) {
		case 1:
			Analytics.trackEvent(getResourceResolver(), getBaseContext(),
					"Change Username Submit", null);
			break;
		case 2:
			Analytics.trackEvent(getResourceResolver(), getBaseContext(),
					"Change Withdraw Information Submit", null);
			break;
		case 3:
			Analytics.trackEvent(getResourceResolver(), getBaseContext(),
					"Change Personal Information Submit", null);
			break;
		case 4:
			Analytics.trackEvent(getResourceResolver(), getBaseContext(),
					"Change Deposit Information Submit", null);
			break;
		case 5:
			Analytics.trackEvent(getResourceResolver(), getBaseContext(),
					"Change Password Submit", null);
			break;
		}

		// Because only this mode's fields are non-null, each mode sends only its own keys. For
		// example, mode 3 sends firstName, lastName, email and format.
		Map<String, Object> parameters = new HashMap<String, Object>();

		if (usernameField != null) {
			parameters.put("username", usernameField.getText().toString());
		}

		if (withdrawAddressField != null) {
			parameters.put("shippingAddress_street", withdrawAddressField.getText().toString());
		}

		if (withdrawAptField != null) {
			parameters.put("shippingAddress_street2", withdrawAptField.getText().toString());
		}

		if (withdrawZipField != null) {
			parameters.put("shippingAddress_zip", withdrawZipField.getText().toString());
		}

		// The masked text from onCreate2 is never sent back. "xxx-xx-1234" adds no ssn key, while
		// a retyped "123456789" is sent as is.
		if (withdrawSsnField != null && !withdrawSsnField.getText().toString().startsWith("xxx-xx-")) {
			parameters.put("ssn", withdrawSsnField.getText().toString());
		}

		if (firstNameField != null) {
			parameters.put("firstName", firstNameField.getText().toString());
		}

		if (lastNameField != null) {
			parameters.put("lastName", lastNameField.getText().toString());
		}

		if (emailField != null) {
			parameters.put("email", emailField.getText().toString());
		}

		if (depositZipField != null) {
			parameters.put("billingAddress_zip", depositZipField.getText().toString());
		}

		if (currentPasswordField != null) {
			parameters.put("currentPassword", currentPasswordField.getText().toString());
		}

		if (newPasswordField != null) {
			parameters.put("newPassword", newPasswordField.getText().toString());
		}

		parameters.put("format", "json");

		// Only mode 5 uses the password-change request; every other mode uses the general user
		// update.
		NetworkTaskManager.RequestType requestType = (mode == 5 ? NetworkTaskManager.RequestType.USER_CHANGE_PASSWORD
				: NetworkTaskManager.RequestType.USER_UPDATE);

		taskManager.sendRequest(requestType, new NetworkTasks.NetworkCallback() {
			
			public final void onResponse(int code, ServerResponse response) {
				try {
					progressDialog.dismiss();
				} catch (Exception ignore) {}

				switch (mode) {
				case 1:
					if (response.success)
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Username Success", null);
					else
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Username Failed", null);
					break;
				case 2:
					if (response.success)
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Withdraw Information Success", null);
					else
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Withdraw Information Failed", null);
					break;
				case 3:
					if (response.success)
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Personal Information Success", null);
					else
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Personal Information Failed", null);
					break;
				case 4:
					if (response.success)
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Deposit Information Success", null);
					else
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Deposit Information Failed", null);
					break;
				case 5:
					if (response.success)
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Password Success", null);
					else
						Analytics.trackEvent(getResourceResolver(),
								getBaseContext(), "Change Password Failed", null);
					break;
				}

				if (response.success) {
					// The whole result is read as the user object, with no "user" wrapper, and it
					// replaces the saved user.
					LanravoUser user = new LanravoUser((JSONObject) response.result);
					user.save(getApplicationContext());

					// Only a username change also reports a login with the updated user.
					if (mode == 1) {
						Analytics.login(user, null, false, getResourceResolver(), MyAccountDetailsActivity.this);
					}

					Toast.makeText(
							getBaseContext(),
							getString(getResourceResolver().getStringId("lanravo_i4_my_account_update_successful")),
							Toast.LENGTH_SHORT).show();

					// RESULT_OK goes back to MyAccountActivity, which started this screen with
					// request code 1.
					setResult(RESULT_OK);
					finish();
				} else {
					// On a failure the user stays on this screen with the typed values, so they
					// can correct them and submit again.
					updateButton.setEnabled(true);
					showErrorDialog(response.status, response.message);
				}
			}

			
			// A transport failure is tracked with the same "Failed" event as a server reply that
			// reports failure.
			public final void onFailure(int code, String message) {
				switch (mode) {
				case 1:
					Analytics.trackEvent(getResourceResolver(), getBaseContext(),
							"Change Username Failed", null);
					break;
				case 2:
					Analytics.trackEvent(getResourceResolver(), getBaseContext(),
							"Change Withdraw Information Failed", null);
					break;
				case 3:
					Analytics.trackEvent(getResourceResolver(), getBaseContext(),
							"Change Personal Information Failed", null);
					break;
				case 4:
					Analytics.trackEvent(getResourceResolver(), getBaseContext(),
							"Change Deposit Information Failed", null);
					break;
				case 5:
					Analytics.trackEvent(getResourceResolver(), getBaseContext(),
							"Change Password Failed", null);
					break;
				}

				try {
					progressDialog.dismiss();
				} catch (Exception ignore) {}

				updateButton.setEnabled(true);
				showErrorDialog(code, message);
			}

			// Everything is handled in onResponse and onFailure, so this callback does nothing.
			public final void onResult(ServerResponse sr) {}

		}, parameters);
	}
}
