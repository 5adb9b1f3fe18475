/*
 * Cancelable alert showing the age capture error title and message, with a single OK button that
 * closes it.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;

public class AgeErrorDialog extends DialogFragment {

    /**
     * Public tag for showing this dialog in a fragment manager and finding it there.
     */
    public static final String AGE_ERROR_DIALOG_KEY = "age_error_dialog";

    public static AgeErrorDialog newInstance() {
        // Takes no arguments; all text comes from fixed string resources.
        return new AgeErrorDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_capture_age_error_title)
                .setMessage(R.string.skz_capture_age_error_message)
                .setNegativeButton(R.string.skz_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes through the fragment rather than only the alert, so the fragment
                        // is removed as well.
                        dismiss();
                    }
                }).create();
    }
}
