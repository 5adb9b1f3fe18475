/*
 * Shows a login form in one of two modes, taken from the "loginDialogType" intent extra. In LOGIN
 * mode, submitting validates the fields, stores the remember-me choice and calls attemptLogin.
 * That method sends a USER_LOGIN request under a cancellable progress dialog and finishes with
 * RESULT_OK once the session is ready. In CONFIRM_LOGIN mode, no request is made, and the typed
 * username and password go back to the caller as result extras. The requestId field is shared by
 * attemptLogin, the progress dialog's cancel listener and onDestroy2, which all use it to cancel
 * the pending request.
 */
package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.JsonResponseListener;
import com.lanravo.ServerResponse;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;

public class LoginDialogActivity extends LanravoBaseActivity
{
	public enum LoginDialogType
	{
		LOGIN,
		CONFIRM_LOGIN;
	}
	
	private LoginDialogType loginType;
	private Button submitButton;
	private CheckBox rememberMeBox;
	private EditText usernameField;
	private EditText passwordField;
	private TextView titleView;
	private View rememberMeLayout;
	private TextView forgotPasswordLink;
	private int requestId;
	
	@Override
	public final void onCreate2(Bundle rotationState)
	{
		super.onCreate2(rotationState);
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_login"));
		String stringType = getIntent().getStringExtra("loginDialogType");
		// A missing extra defaults to LOGIN, and a string that names no constant makes
		// Enum.valueOf throw IllegalArgumentException.
		loginType = stringType == null ? LoginDialogType.LOGIN: LoginDialogType.valueOf(stringType);
		super.viewHelper.hideMenu();
		findViews();
		setupViews();
	}
	
	@Override
	public void onBackPressed()
	{
		// In LOGIN mode, back gives the caller RESULT_CANCELED, so a caller that checks for
		// RESULT_OK does not repeat its work. In confirm mode, back goes to the base class.
		if(loginType == LoginDialogType.LOGIN)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public final void onStart2()
	{
		super.onStart2();
		
		// Prefills the stored USER_ID, or empty, on every start, replacing anything typed in the
		// field.
		usernameField.setText(LanravoPreferences.getInstance(this).getString("USER_ID", ""));
	}
	
	@Override
	public final void onConfigurationUpdated(Configuration config)
	{
		super.onConfigurationUpdated(config);
		
		// On rotation we must restore values from these fields before replacing the layout
		String username = null;
		if (usernameField != null)
		{
			username = usernameField.getText().toString();
		}
		else
		{
			// A missing field gives an empty string, so the later setText calls never get null.
			username = "";
		}
		String password = null;
		if (passwordField != null)
		{
			password = passwordField.getText().toString();
		}
		else
		{
			password = "";
		}
		
		// Setting the layout again replaces every view, so findViews and setupViews must run
		// before the saved text is restored, or the references and listeners would point at the
		// old views.
		setContentView(getResourceResolver().getLayoutId("lanravo_i10_dialog_login"));
		
		findViews();
		setupViews();
		
		// Replace orientation values
		usernameField.setText(username);
		passwordField.setText(password);
	}
	
	@Override
	public final void onDestroy2()
	{
		super.onDestroy2();
		// Cancels any login request still pending when the activity is destroyed.
		taskManager.cancelRequest(requestId);
	}
	
	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		// Handle the exit button via the first-use activity
		if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuExit"))
		{
			// Exit is passed on to FirstUseIntroActivity as an "exit" extra set to true, and this
			// activity is not finished here.
			Intent exitIntent = new Intent(this, FirstUseIntroActivity.class);
			exitIntent.putExtra("exit", true);
			startActivity(exitIntent);
			return true;
		}
		return super.handleMenuItem(item);
	}
	
	private void findViews()
	{
		titleView = (TextView) findViewByName("lanravoLoginTitle");
		usernameField = (EditText) findViewByName("lanravoLoginUsername");
		passwordField = (EditText) findViewByName("lanravoLoginPassword");
		submitButton = (Button) findViewByName("lanravoLoginSubmit");
		forgotPasswordLink = (TextView) findViewByName("lanravoFirstUseForgotPassword");
		rememberMeLayout = findViewByName("lanravoLoginRememberMeLayout");
		rememberMeBox = (CheckBox) findViewByName("lanravoLoginRememberMe");
	}
	
	private void setupViews()
	{
		// Confirm mode changes the title and the submit label, hides remember-me and sets the
		// username input type to TYPE_NULL, so it cannot be typed into from the keyboard.
		boolean loginConfirmation = loginType == LoginDialogType.CONFIRM_LOGIN;
		titleView.setText(getString(getResourceResolver().getStringId(loginConfirmation ? "lanravo_login_confirm_title" : "lanravo_login_title")));
		rememberMeLayout.setVisibility((loginConfirmation ? View.GONE : View.VISIBLE));
		usernameField.setInputType((loginConfirmation ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT |
															InputType.TYPE_TEXT_VARIATION_FILTER |
															InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
		submitButton.setText(getString(getResourceResolver().getStringId(loginConfirmation ? "lanravo_login_confirm_submit" : "lanravo_login_submit")));
		passwordField.setTypeface(romanTypeface);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		// With no stored preference, the box starts checked.
		rememberMeBox.setChecked(LanravoPreferences.getInstance(this).getBoolean("REMEMBERED_PRECHECK", true));
		
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On failure, validateFields has already set error messages on the fields, so the
				// click just returns.
				if(!validateFields(LoginDialogActivity.this))
					return;
				else if (getLoginType(LoginDialogActivity.this) == LoginDialogType.CONFIRM_LOGIN)
				{
					// Return the entered credentials if we're using the login confirmation screen
					Intent results = new Intent();
					results.putExtra("username", getUsernameField(LoginDialogActivity.this).getText().toString());
					results.putExtra("password", getPasswordField(LoginDialogActivity.this).getText().toString());
					setResult(RESULT_OK, results);
					finish();
					return;
				}
				// The remember-me choice is stored before the request is sent, so it is kept
				// whether the login succeeds or fails.
				LanravoPreferences.getInstance(LoginDialogActivity.this).putBoolean("REMEMBERED_PRECHECK", getRememberMeBox(LoginDialogActivity.this).isChecked());
				attemptLogin(LoginDialogActivity.this);
			}
		});
		forgotPasswordLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent passwordIntent = new Intent(LoginDialogActivity.this, ForgotPasswordDialogActivity.class);
				LoginDialogActivity.this.startActivity(passwordIntent);
			}
		});
	}
	
	/**
	 * Checks both fields without stopping at the first error, so both can show errors. When both
	 * are empty, focus ends on the password field because it requests focus last.
	 */
	public static boolean validateFields(LoginDialogActivity loginDialogActivity)
	{
		boolean noError = true;
		String username = loginDialogActivity.usernameField.getText().toString();
		if(username == null || username.length() == 0)
		{
			noError = false;
			loginDialogActivity.usernameField.requestFocus();
			loginDialogActivity.usernameField.setError(loginDialogActivity.getResources().getString(loginDialogActivity.getResourceResolver().getStringId("lanravo_login_no_username")));
		}
		String password = loginDialogActivity.passwordField.getText().toString();
		if(password == null || password.length() == 0)
		{
			noError = false;
			loginDialogActivity.passwordField.requestFocus();
			loginDialogActivity.passwordField.setError(loginDialogActivity.getResources().getString(loginDialogActivity.getResourceResolver().getStringId("lanravo_login_no_password")));
		}
		return noError;
	}
	
	public static LoginDialogType getLoginType(LoginDialogActivity loginDialogActivity) {
		return loginDialogActivity.loginType;
	}
	
	public static EditText getUsernameField(LoginDialogActivity loginDialogActivity) {
		return loginDialogActivity.usernameField;
	}
	
	public static EditText getPasswordField(LoginDialogActivity loginDialogActivity) {
		return loginDialogActivity.passwordField;
	}
	
	public static CheckBox getRememberMeBox(LoginDialogActivity loginDialogActivity) {
		return loginDialogActivity.rememberMeBox;
	}
	
	public static void attemptLogin(final LoginDialogActivity loginDialogActivity)
	{
		// Notify the user if the network is required
		if (!loginDialogActivity.getResourceResolver().getHardwareModule().isConnected())
		{
			// Returns without sending a request, so requestId keeps its previous value.
			LanravoDialogActivity.showDialog(loginDialogActivity, "lanravo_network_required_title", "lanravo_network_required_message", new String[0]);
			return;
		}
			
		// Connect to the Lanravo APIs
		String username = loginDialogActivity.usernameField.getText().toString();
		String password = loginDialogActivity.passwordField.getText().toString();
		// Final so the listener can pass it to Analytics.login once the session is ready.
		final boolean rememberMe = loginDialogActivity.rememberMeBox.isChecked();
		final ProgressDialog dialog = ProgressDialog.show(loginDialogActivity, null, loginDialogActivity.getString(loginDialogActivity.getResourceResolver().getStringId("lanravo_logging_in")));
		// The dialog is shown before sendRequest returns, so the cancel listener reads requestId
		// through getRequestId at cancel time rather than capturing a value up front.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface d)
			{
				// Any exception from dismiss is ignored so that the request is still cancelled.
				try { d.dismiss(); } catch (Exception e) {}
				loginDialogActivity.getTaskManager().cancelRequest(getRequestId(loginDialogActivity));
			}
		});
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("username", username);
		parameters.put("password", password);
		parameters.put("rememberMe", rememberMe);
		parameters.put("gameId", loginDialogActivity.getResourceResolver().getConfig().getGameId());
		// The notification parameters are added only when the GCM_REGISTERED preference is true,
		// and the token defaults to an empty string.
		if(LanravoPreferences.getInstance(loginDialogActivity.getApplicationContext()).getBoolean("GCM_REGISTERED", false))
		{
			parameters.put("notificationService", "gcm");
			parameters.put("notificationToken", LanravoPreferences.getInstance(loginDialogActivity.getApplicationContext()).getString("GCM_TOKEN", ""));
		}
		// The returned id is kept so that the cancel listener and onDestroy2 can cancel this
		// request.
		loginDialogActivity.requestId = loginDialogActivity.taskManager.sendRequest(NetworkTaskManager.RequestType.USER_LOGIN,new JsonResponseListener()
		{
			@Override
			public void onSessionReady(LanravoUser user, String tournamentId, boolean cashEnabled)
			{
				try { dialog.dismiss(); } catch (Exception e) {}
				// The cash flag is stored in the resolver's deprecated data map before
				// Analytics.login receives the user.
				loginDialogActivity.getResourceResolver().getDeprecatedData().put("CASH_ENABLED", cashEnabled);
				Analytics.login(user, tournamentId, rememberMe, loginDialogActivity.getResourceResolver(), loginDialogActivity);
				// RESULT_OK tells a caller such as the gamer search that it can repeat its request
				// now that a user is signed in.
				loginDialogActivity.setResult(RESULT_OK);
				loginDialogActivity.finish();
			}

			@Override
			public void onError(int statusCode, String error)
			{
				try { dialog.dismiss(); } catch (Exception e) {}
				if (statusCode == 2030) // No location settings
				{
					// Status 2030 is also passed as the dialog's request code, along with the
					// location settings and cancel button labels.
					LanravoDialogActivity.showDialogWithButtons(loginDialogActivity, 2030, "lanravo_location_settings_title", "lanravo_location_msg", "lanravo_location_settings", "lanravo_cancel", new String[0]);
				}
				else
				{
					LanravoDialogActivity.showErrorDialog(loginDialogActivity, statusCode, error);
				}
			}
			
			// Empty because the response is handled in onSessionReady and onError.
			public void onResult(ServerResponse jsonObject) {}
			
		}, parameters);
	}

	public static int getRequestId(LoginDialogActivity loginDialogActivity) {
		return loginDialogActivity.requestId;
	}
}
