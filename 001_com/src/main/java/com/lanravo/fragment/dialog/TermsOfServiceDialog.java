/*
 * Asks whether to view the terms of service: "yes" opens the URL from a string resource with an
 * ACTION_VIEW intent, and "no" only closes the dialog. The dialog can be cancelled by tapping
 * outside it or pressing back.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;

public class TermsOfServiceDialog extends DialogFragment
{

    public static final String TERMS_OF_SERVICE_DIALOG_KEY = "terms_of_service_dialog";

    public static TermsOfServiceDialog newInstance()
    {
        return new TermsOfServiceDialog();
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
        // The "no" button has a null listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_capture_age_terms_exit_title)
                .setMessage(R.string.skz_capture_age_terms_exit_message)
                .setNegativeButton(R.string.skz_capture_age_terms_no, null)
                .setPositiveButton(R.string.skz_capture_age_terms_Yes, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The terms URL comes from a string resource and is opened by whichever
                        // app handles ACTION_VIEW for it.
                        String url = getResources().getString(R.string.skz_capture_age_terms_of_service_url);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);

                    }
                })
                .create();
    }

}
