/*
 * Shows an error dialog titled with the "lanravo_error" string and a single button, with a body
 * built from the login-error layout. Clicking the forgot-password view in that body closes this
 * dialog and opens ForgotPasswordDialogActivity.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginErrorDialogActivity extends LanravoDialogActivity
{
	@Override
	public final void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);

		final String title = getString(getResourceResolver().getStringId("lanravo_error"));
		// The title and hideNegativeButton are set on the base class fields before showContent.
		super.title = title;
		boolean hideNegativeButton = true;
		super.hideNegativeButton = hideNegativeButton;
		final LayoutInflater inflater = getLayoutInflater();
		final ViewGroup containerView = (ViewGroup) inflater.inflate(getResourceResolver().getLayoutId("lanravo_i20_dialog_login_error"), null);

		final View forgotPassword = containerView.findViewById(getResourceResolver().getViewId("lanravoForgotPassword"));			
		forgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// This dialog is finished before the forgot-password activity starts, so going
				// back from that screen does not return here.
				finish();
				final Intent intent = new Intent(LoginErrorDialogActivity.this, ForgotPasswordDialogActivity.class);
				startActivity(intent);
			}
		});

		showContent(containerView);
	}
}
