/*
 * Cancelable alert saying an account is required, offering to cancel or to open
 * CaptureEmailFragment in its ACCOUNT mode. The email screen inherits this dialog's target
 * fragment, so whoever asked for the account receives the result rather than this dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.fragment.CaptureEmailFragment;

public class AccountRequiredDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the negative button just closes the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_contact_us_account_required)
                .setMessage(R.string.skz_contact_us_account_required_prompt)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.skz_contact_us_save_account,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CaptureEmailFragment saveAccount = CaptureEmailFragment
                                        .newInstance(CaptureEmailFragment.UserType.ACCOUNT);
                                // Uses request code 0. A target has to be set on this dialog
                                // before it is shown, or null is passed on.
                                saveAccount.setTargetFragment(getTargetFragment(), 0);
                                // Shown through this dialog's own fragment manager under the tag
                                // "account".
                                saveAccount.show(getFragmentManager(), "account");
                            }
                        })
                .create();
    }
}
