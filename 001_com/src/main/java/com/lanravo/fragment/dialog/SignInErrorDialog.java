/*
 * Tells the user that sign-in failed and offers two buttons: "okay" closes the dialog, and the
 * forgot-password button opens ForgotLoginDialog.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;

public class SignInErrorDialog extends DialogFragment
{

    public static final String SIGN_IN_ERROR_DIALOG_KEY = "sign_in_error_dialog";

    public static SignInErrorDialog newInstance()
    {
        return new SignInErrorDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The okay button has a null listener, so it only dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_sign_in_error_title)
                .setMessage(R.string.skz_sign_in_error_prompt)
                .setNegativeButton(R.string.skz_sign_in_error_forget, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        launchForgotPassword();
                    }
                })
                .setPositiveButton(R.string.skz_sign_in_okay, null)
                .create();
    }

    /**
     * ForgotLoginDialog is shown on this fragment's own manager under the tag
     * "forgot_login_dialog".
     */
    private void launchForgotPassword()
    {
        ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
        forgotLoginDialog.show(getFragmentManager(), "forgot_login_dialog");
    }

}
