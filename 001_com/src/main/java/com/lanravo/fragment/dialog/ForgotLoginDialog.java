/*
 * Dialog that asks for a username or email and sends a password reset request for it through the
 * OAuth API. The positive button's listener is swapped in once the dialog is shown. Blank input
 * keeps the dialog open with a toast, while other input starts the request and closes the dialog.
 * On success the host activity is told through ResetPasswordListener if it implements it.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.util.ViewUtils;

import retrofit.Callback;
import retrofit.LanravoError;
import retrofit.client.Response;

public class ForgotLoginDialog extends DialogFragment {

    public static final String FORGOT_LOGIN_DIALOG_KEY = "forgot_login_dialog";

    /**
     * Stays null when the host activity does not implement the interface; success then only
     * dismisses.
     */
    private ResetPasswordListener mListener;
    private EditText usernameInput;

    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ResetPasswordListener) {
            mListener = (ResetPasswordListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Both buttons get null listeners here. The positive one is replaced in onShow, because
        // the default click handling would close the dialog even for empty input.
        final AlertDialog alertDialog =new AlertDialog.Builder(getActivity())
                .setView(inflater.inflate(R.layout.forgot_login_dialog, null))
                .setTitle(R.string.skz_sign_in_forgot_title)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, null)
                .setPositiveButton(R.string.skz_sign_in_forgot_submit, null).create();


        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button only exists once the dialog is shown, hence the lookup inside onShow.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Kept in a field because sendResetPasswordRequest reads the same view, so
                        // this assignment must come first.
                        usernameInput = (EditText) alertDialog.findViewById(R.id.username);
                        String  userName = usernameInput.getText().toString();
                        // Input of only spaces, such as "   ", trims to length 0 and is rejected.
                        if (userName.trim().length() > 0) {
                            sendResetPasswordRequest();
                            alertDialog.dismiss();
                        } else {
                            ViewUtils.placeholderToast(getActivity(),
                                    getString(R.string.skz_username_email_length_exceed_limit));
                        }

                    }
                });
            }
        });

        return alertDialog;
    }

    private void sendResetPasswordRequest() {
        UserApi.ResetData data = new UserApi.ResetData();
        // Sent as typed, including any surrounding spaces.
        data.email_or_username = usernameInput.getText().toString();
        ApiClient.getInstance(getActivity()).oauth().resetPassword(data, getResetRequestCallback());
    }

    private Callback<Response> getResetRequestCallback() {
        // The callback is bound to the activity current when the request starts.
        return new LanravoCallback<Response>(getActivity()) {
            @Override
            public void success(Response response) {
                // The host is notified only on success. dismiss() then also removes the fragment,
                // whose alert was already closed on submit.
                if (mListener != null) {
                    mListener.resetPasswordRequestSent();
                }
                dismiss();
            }

            @Override
            public void failure(LanravoError error) {
                // failures are ignored
            }
        };
    }
}
