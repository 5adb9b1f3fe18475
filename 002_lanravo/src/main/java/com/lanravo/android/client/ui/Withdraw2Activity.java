/*
 * Collects the payee's name, address, zip, ssn and phone for a withdrawal, copies them into the
 * FeeParams passed in the launching Intent, and hands that object on to Withdraw3Activity.
 * onCreate2 reads the extra and closes the screen if it is missing. setupViews binds the fields
 * and click handlers, and it runs again from onConfigurationUpdated after the layout is rebuilt,
 * with savedForm carrying the typed text across. Any result from Withdraw3Activity other than
 * RESULT_CANCELED is passed back to this screen's caller, and this screen then closes.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravo.CurrencyFormatter;
import com.lanravo.FeeParams;
import com.lanravo.FieldValidator;
import com.lanravo.FormattedTextWatcher;
import com.lanravo.android.client.Analytics;

/**
 * Activity where user enters information as part of withdraw flow.
 */
public class Withdraw2Activity extends LanravoBaseActivity {

	private static String TAG = Withdraw2Activity.class.getName();
	/**
	 * Parcelable carried through the flow; its params map gains this screen's entries and is then
	 * forwarded whole to Withdraw3Activity.
	 */
	private FeeParams withdrawal;
	/**
	 * Stays null until the first configuration change; once set, setupViews restores from it
	 * instead of from the user profile.
	 */
	private WithdrawForm savedForm;

	// Views
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText addressField;
	private EditText address2Field;
	private EditText zipField;
	private EditText ssnField;
	private EditText phoneField;
	private ImageView phoneHelpView;

	/**
	 * Plain in-memory snapshot of each EditText's text, taken just before the views are replaced.
	 */
	final class WithdrawForm {
		String firstName;
		String lastName;
		String address;
		String address2;
		String zip;
		String ssn;
		String phone;
	}

	@Override
	public final void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_2"));
		withdrawal = getIntent().getParcelableExtra("com.lanravo.intent.withdrawal");
		// Without the extra there is nothing to fill, so the screen finishes before setupViews and
		// the field references are never bound.
		if (withdrawal == null) {
			Analytics.logError(TAG, "No Withdrawal object in Intent");
			finish();
			return;
		}

		setupViews();
	}

	@Override
	public final void onConfigurationUpdated(Configuration newConfig) {
		super.onConfigurationUpdated(newConfig);
		// The text must be read before setContentView below replaces the views; otherwise the new
		// fields would show only the profile defaults.
		savedForm = new WithdrawForm();
		savedForm.firstName = firstNameField.getText().toString();
		savedForm.lastName = lastNameField.getText().toString();
		savedForm.address = addressField.getText().toString();
		savedForm.address2 = address2Field.getText().toString();
		savedForm.zip = zipField.getText().toString();
		savedForm.ssn = ssnField.getText().toString();
		savedForm.phone = phoneField.getText().toString();
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_2"));
		setupViews();
	}

	private void setupViews() {
		// With no signed-in user the screen closes before any view is looked up, so no field or
		// handler is bound on this pass.
		if (getCurrentUser() == null) {
			finish();
			return;
		}
		this.firstNameField = (EditText)findViewByName("lanravoWithdrawFirstName");
		// Profile values seed both name fields; when savedForm exists, the block further down
		// overwrites them.
		this.firstNameField.setText(getCurrentUser().firstName);

		this.lastNameField = (EditText)findViewByName("lanravoWithdrawLastName");
		this.lastNameField.setText(getCurrentUser().lastName);

		this.addressField = (EditText)findViewByName("lanravoWithdrawAddress");
		this.address2Field = (EditText)findViewByName("skillzWithdrawAddress2");
		this.zipField = (EditText)findViewByName("lanravoWithdrawZip");
		this.ssnField = (EditText)findViewByName("lanravoWithdrawSSN");
		// The watcher reformats the ssn while it is typed, which is why both validateForm and the
		// continue handler pass it through digitsOnly before use.
		this.ssnField.addTextChangedListener(new FormattedTextWatcher());
		this.phoneField = (EditText)findViewByName("lanravoCreateAccountPhone");

		phoneHelpView = (ImageView)findViewByName("lanravoCreateAccountPhoneHelp");
		phoneHelpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanravoDialogActivity.showDialog(Withdraw2Activity.this, "lanravo_i10_create_account_phone", "lanravo_i10_create_account_phone_help", new String[0]);
			}
		});

		// The saved snapshot takes precedence over the profile; shipping address fills only
		// street, street2 and zip, and ssn and phone have no profile source.
		if (savedForm != null) {
			this.firstNameField.setText(savedForm.firstName);
			this.lastNameField.setText(savedForm.lastName);
			this.addressField.setText(savedForm.address);
			this.address2Field.setText(savedForm.address2);
			this.zipField.setText(savedForm.zip);
			this.ssnField.setText(savedForm.ssn);
			this.phoneField.setText(savedForm.phone);
		} else if(getCurrentUser().shippingAddress != null) {
			addressField.setText(getCurrentUser().shippingAddress.street);
			address2Field.setText(getCurrentUser().shippingAddress.street2);
			zipField.setText(getCurrentUser().shippingAddress.zip);
		}


		Button cancelButton = (Button)findViewByName("lanravoCancelButton");
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Result cancelled
				setResult(34056);
				finish();
			}
		});

		// Setup continue button handler
		Button nextButton = (Button)findViewByName("lanravoNextButton");
		nextButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Validation stops at the first bad field, so at most one error is shown per tap.
				if (!validateForm(Withdraw2Activity.this))
					return;

				// These keys, added to the amount already in params, make up the request body that
				// Withdraw3Activity sends; ssn and phone are stored after digitsOnly.
				withdrawal.params.put("zip", zipField.getText().toString());
				withdrawal.params.put("firstName", firstNameField.getText().toString());
				withdrawal.params.put("lastName", lastNameField.getText().toString());
				withdrawal.params.put("street", addressField.getText().toString());
				withdrawal.params.put("street2", address2Field.getText().toString());
				withdrawal.params.put("ssn", CurrencyFormatter.digitsOnly(ssnField.getText().toString()));
				withdrawal.params.put("phone", CurrencyFormatter.digitsOnly(phoneField.getText().toString()));

				Intent intent = new Intent(Withdraw2Activity.this, Withdraw3Activity.class);
				intent.putExtra("com.lanravo.intent.withdrawal", withdrawal);
				// Request code 1902 is matched in onActivityResult to forward the outcome of the
				// next screen.
				startActivityForResult(intent, 1902);
			}
		});

		View withdrawSSNHelp = findViewByName("lanravoWithdrawSSNHelp");
		withdrawSSNHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanravoDialogActivity.showDialog(Withdraw2Activity.this, "lanravo_withdraw_ssn_title", "lanravo_withdraw_ssn_help", new String[0]);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1902:
			// RESULT_CANCELED keeps this form open for edits; any other code, including 34056 from
			// the next screen's cancel button, is forwarded and ends this screen too.
			if (resultCode != RESULT_CANCELED) {
				// Bubble result up
				setResult(resultCode);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks fields in a fixed order: first name, last name, address, zip, ssn, phone; address2 is
	 * not checked. The first failure sets an error on that field, focuses it, and returns false.
	 * For example, an empty last name together with a bad zip shows only the last-name error.
	 */
	public static boolean validateForm(Withdraw2Activity activity) {

		FieldValidator validatedField;

		// Firstname
		validatedField = new FieldValidator((activity.firstNameField.getText().toString()));
		validatedField.required = true;
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_withdraw_firstname_error");
			activity.firstNameField.setError(activity.getResources().getString(resource));
			activity.firstNameField.requestFocus();
			return false;
		}
		// Lastname
		validatedField = new FieldValidator(activity.lastNameField.getText().toString());
		validatedField.required = true;
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_withdraw_lastname_error");
			activity.lastNameField.setError(activity.getResources().getString(resource));
			activity.lastNameField.requestFocus();
			return false;
		}
		// address
		validatedField = new FieldValidator(activity.addressField.getText().toString());
		validatedField.required = true;
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_withdraw_address_error");
			activity.addressField.setError(activity.getResources().getString(resource));
			activity.addressField.requestFocus();
			return false;
		}

		// zip
		validatedField = new FieldValidator(activity.zipField.getText().toString());
		validatedField.required = true;
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_withdraw_zip_error");
			activity.zipField.setError(activity.getResources().getString(resource));
			activity.zipField.requestFocus();
			return false;
		}

		// SSN
		validatedField = new FieldValidator(CurrencyFormatter.digitsOnly(activity.ssnField.getText().toString())).setMinLength(9).setMaxLength(9);
		validatedField.numericOnly = true;
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_withdraw_ssn_error");
			activity.ssnField.setError(activity.getResources().getString(resource));
			activity.ssnField.requestFocus();
			return false;
		}

		// Phone
		validatedField = new FieldValidator(activity.phoneField.getText().toString()).setMinLength(10).setMaxLength(10);
		if (!validatedField.isValid()) {
			int resource = activity.getResourceResolver().getStringId("lanravo_i10_error_phone");
			activity.phoneField.requestFocus();
			activity.phoneField.setError(activity.getResources().getString(resource));
			return false;
		}

		return true;
	}
}
