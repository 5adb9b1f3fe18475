/*
 * A yes/no alert that cannot be cancelled; it reports the choice to its target fragment when that
 * fragment implements the listener interface.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.lanravo.R;

public class WithdrawalInfoChangedDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private WithdrawalInfoChangeDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close it, so the dialog only closes through one of its two
        // buttons.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The listener comes only from the target fragment; without one, button taps just close
        // the dialog.
        if(getTargetFragment() instanceof  WithdrawalInfoChangeDialogListener){
            mListener = (WithdrawalInfoChangeDialogListener)getTargetFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder bldr = new AlertDialog.Builder(getActivity());
        bldr.setTitle(R.string.skz_withdrawal_info_changed_dialog_title);
        bldr.setMessage(R.string.skz_withdrawal_info_changed_dialog_message);
        bldr.setPositiveButton(R.string.skz_yes, this);
        bldr.setNegativeButton(R.string.skz_no, this);
        return bldr.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(mListener != null) {
            // Reports true only for the positive button, so "No" passes false.
            mListener.onDialogDismissed(DialogInterface.BUTTON_POSITIVE == which);
        }
    }

    /**
     * Implemented by the target fragment to receive the user's answer.
     */
    public interface WithdrawalInfoChangeDialogListener {
        void onDialogDismissed(boolean confirmed);
    }
}
