package com.lanravo.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

public class LanravoAuthenticatorActivity extends AccountAuthenticatorActivity{

	private EditText mUserNameText, mPasswordText;
	private Button mSignInButton;

	private boolean mustLaunchAfterLogin = false;
	LoginUtil util;
	public static final String ACCOUNT_TYPE = "com.lanravo.games";
	public static final String AUTH_TYPE = "com.lanravo.games.auth_type";
	private String mAuthTokenType;
	public static final String IS_ADDING_NEW_ACCOUNT = "com.lanravo.games.new_account";

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.activity_lanravo_authenticator);

		Bundle args = getIntent().getExtras();

		mustLaunchAfterLogin = args.getBoolean("com.lanravo.SWITCH_USER", false);
		util = LoginUtil.getInstance(this);

		mAuthTokenType = getIntent().getStringExtra(AUTH_TYPE);
		if (mAuthTokenType == null) {
			mAuthTokenType = "FULL_ACCESS";
		}

		mUserNameText = (EditText) findViewById(R.id.sign_in_username);
		mPasswordText = (EditText) findViewById(R.id.sign_in_password);
		mSignInButton = (Button) findViewById(R.id.sign_in);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					String userName = mUserNameText.getText().toString();
					String password = mPasswordText.getText().toString();
					String accountType = LanravoAuthenticatorActivity.this.getIntent().getStringExtra(ACCOUNT_TYPE);
					login(userName, password, accountType);
				} catch (NullPointerException n) {
					Timber.e("Empty username/password");
				}
            }
		});
	}

	/**
	 * Login method that will first try to sign in the user,
	 * if failed then an alert dialog will show
	 */
	private void login(String userName, String password, String accType) {
		util.login(userName, password, getSuccessRunnable(userName, password), getFailedRunnable(), mustLaunchAfterLogin);
	}

	/**
	 * Success login runnable
	 */
	private Runnable getSuccessRunnable(final String username, final String password) {
		return new Runnable() {
			public void run() {
				final Intent intentResult = new Intent();
				Bundle data = new Bundle();
				data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
				data.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
				data.putString(AccountManager.KEY_PASSWORD, password);
				intentResult.putExtras(data);
				LanravoUserPreferences prefs = LanravoUserPreferences.instance(getApplicationContext());
				User user = prefs.getUser();

				AccountAuthController controller = AccountAuthController.getInstance(getApplicationContext());
				controller.addAccount(user, password);

				LanravoAuthenticatorActivity.this.setAccountAuthenticatorResult(intentResult.getExtras());
                LanravoAuthenticatorActivity.this.setResult(RESULT_OK, intentResult);

                if (mustLaunchAfterLogin) {
					LoginUtil.launchHomeAfterSignInNoFtue(LanravoAuthenticatorActivity.this);

				} else {
					finish();
				}
			}
		};
	}

	/**
	 * Failed login runnable
	 */
	private Runnable getFailedRunnable() {
		return new Runnable() {
			public void run() {
				LoginUtil.getAlertDialog(LanravoAuthenticatorActivity.this, "Cannot sign in with this username and password").show();
                LanravoAuthenticatorActivity.this.setResult(RESULT_CANCELED, new Intent());
			}
		};
	}

}
