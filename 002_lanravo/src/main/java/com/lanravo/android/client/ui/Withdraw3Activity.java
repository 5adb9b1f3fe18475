/*
 * Shows the withdrawal amount, the fee and the amount minus the fee for the FeeParams passed in.
 * Submit opens LoginDialogActivity to confirm the login. When that returns OK, the username and
 * password are added to params and a PAYMENT_WITHDRAW request is sent while a cancellable progress
 * dialog is shown. On success the returned user is saved and RESULT_OK is passed back so
 * Withdraw2Activity closes as well; on failure an error dialog is shown and the screen stays open.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.NetworkTasks;
import com.lanravo.CurrencyFormatter;
import com.lanravo.FeeParams;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import org.json.JSONObject;

/**
 * Activity where user can review withdrawal details, and submit.
 */
public class Withdraw3Activity extends LanravoBaseActivity {

	private static String TAG = Withdraw3Activity.class.getName();

	private FeeParams withdrawal;

	/**
	 * Id returned by sendRequest; the progress dialog's cancel listener uses it to cancel that
	 * request.
	 */
	private int pendingRequestId;

	@Override
	public final void onCreate2(Bundle savedInstanceState) {
		final Withdraw3Activity activity = this;
		super.onCreate2(savedInstanceState);
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_withdraw_3"));
		withdrawal = getIntent().getParcelableExtra("com.lanravo.intent.withdrawal");
		if (withdrawal == null) {
			Analytics.logError(TAG, "No Withdrawal object in Intent");
			// RESULT_CANCELED is set explicitly, so Withdraw2Activity stays open instead of
			// forwarding the result.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		TextView amountText = (TextView) findViewByName("lanravoWithdrawAmount");
		// The cast unboxes the stored value, so params must hold a Double under "amount"; a
		// missing entry throws on unboxing.
		double amount = (Double)withdrawal.params.get("amount");
		amountText.setText(CurrencyFormatter.formatCurrency(amount));

		TextView feeText = (TextView) findViewByName("lanravoWithdrawFee");
		double fee = withdrawal.getFee();
		feeText.setText(CurrencyFormatter.formatCurrency(fee));

		TextView totalText = (TextView) findViewByName("lanravoWithdrawTotal");
		// Net payout shown as amount minus fee; for example, an amount of 20.00 with a fee of 1.00
		// shows 19.00.
		totalText.setText(CurrencyFormatter.formatCurrency(amount - fee));

		Button cancelButton = (Button) findViewByName("lanravoCancelButton");
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Result cancelled
				setResult(34056);
				finish();
			}
		});


		Button submitButton = (Button) findViewByName("lanravoSubmitButton");
		submitButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginDialogActivity.class);
				intent.putExtra("loginDialogType",
						LoginDialogActivity.LoginDialogType.CONFIRM_LOGIN.name());
				
				startActivityForResult(intent, 703);
			}
		});

		View withdrawFeeHelp = findViewByName("lanravoWithdrawFeeHelp");
		withdrawFeeHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a positive fee, the help text is filled with the fee threshold and then the
				// fee, in that order; otherwise a no-fee message is shown.
				if(withdrawal.getFee() > 0) {
					String fee = CurrencyFormatter.formatCurrency(withdrawal.getFee());
					String min = CurrencyFormatter.formatCurrency(withdrawal.getFeeThreshold());
					LanravoDialogActivity.showDialog(Withdraw3Activity.this, "lanravo_withdraw_fee_title", "lanravo_withdraw_fee_help", new String[]{min, fee});
				} else {
					LanravoDialogActivity.showDialog(Withdraw3Activity.this, "lanravo_withdraw_fee_title", "lanravo_withdraw_fee_help_no_fee", new String[0]);
				}
			}
		});

		View withdrawTotalHelp = findViewByName("lanravoWithdrawTotalHelp");
		withdrawTotalHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LanravoDialogActivity.showDialog(Withdraw3Activity.this, "lanravo_withdraw_total_title", "lanravo_withdraw_total_help", new String[0]);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 703:
			// Only a confirmed login continues; any other result leaves this screen unchanged.
			if (resultCode == RESULT_OK) {
				withdrawal.params.put("username", data.getStringExtra("username"));
				withdrawal.params.put("password", data.getStringExtra("password"));
				final Withdraw3Activity activity = this;

				Analytics.trackEvent(getResourceResolver(), activity, "Withdraw Submit", null);

				// The connectivity check runs after the credentials are already stored in params,
				// so a later retry sends fresh credentials over them.
				if (!getResourceResolver().getHardwareModule().isConnected()) {
					LanravoDialogActivity.showDialog(activity, "lanravo_network_required_title", "lanravo_network_required_message", new String[0]);
					return;
				}

				// Show progress
				final ProgressDialog dialog = ProgressDialog.show(activity, null,
						activity.getString(activity.getResourceResolver().getStringId("lanravo_withdraw_executing")));
				dialog.setCancelable(true);
				// Cancelling the dialog also cancels the in-flight request by pendingRequestId.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try { dialog.dismiss(); } catch (Exception ignored) {}
						activity.getTaskManager().cancelRequest(pendingRequestId);
					}
				});

				// Submit to server
				pendingRequestId = taskManager.sendRequest(NetworkTaskManager.RequestType.PAYMENT_WITHDRAW, new NetworkTasks.NetworkCallback() {
					public void onResponse(int statusCode, ServerResponse response) {
						// Exceptions from dismiss are swallowed so the response is still handled.
						try { dialog.dismiss(); } catch (Exception ignored) {}

						if (response.success) {
							Analytics.trackEvent(getResourceResolver(), activity, "Withdraw Success", null);
							JSONObject object = (JSONObject) response.result;

							// The "user" object in the response is saved as the current user.
							LanravoUser user = new LanravoUser(Analytics.getJSONObject(object, "user"));
							user.save(activity);

							// Called after the user is saved and before the result is set.
							onWithdrawComplete(Withdraw3Activity.this);

							// Complete transaction and bubble up result
							setResult(RESULT_OK);
							finish();
						} else {
							Analytics.trackEvent(getResourceResolver(), activity, "Withdraw Failed", null);
							activity.showErrorDialog(response.status, response.message);
						}
					}

					@Override
					public void onResult(ServerResponse response) { }

					@Override
					public void onFailure(int code, String error) {
						// Transport-level failures show the code and message; the screen stays
						// open for another submit.
						Analytics.trackEvent(getResourceResolver(), activity, "Withdraw Failed", null);
						try { dialog.dismiss(); } catch (Exception ignored) {}
						activity.showErrorDialog(code, error);
					}
				}, withdrawal.params);
			}
		}
	}

	public static void onWithdrawComplete(Withdraw3Activity activity) {
		
	}
}
