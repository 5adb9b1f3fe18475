/*
 * Dialog in which the user confirms or enters an email, asks for a verification mail and waits
 * while it is checked. The send button is enabled only while the input matches the email pattern;
 * sending either resends verification for the unchanged email on file or patches the user with the
 * typed email. mEmailPoll and mUserCallback form a loop: each poll fetches the user and stores it
 * in preferences, then either notifies the listener and dismisses or posts itself again on the
 * send button ten seconds later. The loop starts in onCreate, is cancelled on send and in onPause,
 * and restarts on resume only after an email was sent.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class VerifyEmailDialog extends OverlayDialogFragment {
    /**
     * Delay between polls in milliseconds, as postDelayed expects.
     */
    private static final long TEN_SECONDS = 10000;
    private User mUser;
    private LanravoUserPreferences mPrefs;
    private UserApi mUserApi;

    private EditText mEmailInput;
    private Button mSendButton;
    private Button mOkayButon;

    /**
     * Set once a send succeeds; decides whether onResume restarts polling.
     */
    private boolean mEmailSent;

    private VerifyEmailListener mListener;

    /**
     * Implemented by the target fragment to be told that the email is now verified.
     */
    public static interface VerifyEmailListener {
        void onEmailVerified();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = LanravoUserPreferences.instance(getActivity());
        mUser = mPrefs.getUser();
        mUserApi = ApiClient.getInstance(getActivity()).user();
        // Starts polling at creation, so an email verified elsewhere is detected without the user
        // pressing anything.
        mEmailPoll.run();
        // Set only when the target fragment implements the interface; otherwise verification just
        // dismisses the dialog.
        if (getTargetFragment() instanceof VerifyEmailListener) {
            mListener = (VerifyEmailListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        View view = inflater.inflate(R.layout.skz_fragment_verify_email, container, false);
        mEmailInput = byId(view, R.id.skz_verify_email_input);
        mEmailInput.addTextChangedListener(mEmailWatcher);
        mSendButton = byIdWithClick(view, R.id.skz_verify_email_send, mSendListener);
        mOkayButon = byIdWithClick(view, R.id.skz_verify_email_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The watcher is attached before this setText, so prefilling runs it and enables send only
        // if the stored email matches the pattern.
        if (mUser.getEmail() != null) {
            mEmailInput.setText(mUser.getEmail());
        } else {
            // no email on file yet, nothing to send to
            mSendButton.setEnabled(false);
        }
        return view;
    }

    private TextWatcher mEmailWatcher = new ViewUtils.TextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mSendButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(mEmailInput.getText()).matches());
        }
    };

    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewUtils.hideKeyboard(VerifyEmailDialog.this.mEmailInput);
            // Cancels a pending poll so it does not run during the send; switchToEmailSent
            // restarts the loop.
            if (mEmailPoll != null) {
                mSendButton.removeCallbacks(mEmailPoll);
            }
            ProgressModalDialog.show(getFragmentManager());
            // Resends only when a non-empty email is on file and the typed text equals it
            // character for character.
            if (mUser.getEmail() != null && mUser.getEmail().length() > 0 && TextUtils.equals(mEmailInput.getText(), mUser.getEmail())) {
                // email on file is what the user entered, just resend a verification
                sendEmailVerification();
            } else {
                // user doesn't have an email on file, or the one on file is not what the user typed
                UserApi.UserPatch emailUpdate = new UserApi.UserPatch();
                emailUpdate.email = mEmailInput.getText().toString();
                mUserApi.updateUser(mUser.getId(), emailUpdate, new Callback<User>() {
                    @Override public void success(User user, Response response) {
                        ProgressModalDialog.dismiss(getFragmentManager());
                        switchToEmailSent();
                    }
                    @Override public void failure(RetrofitError error) {
                        ProgressModalDialog.dismiss(getFragmentManager());

                        // Any exception while building or showing the error dialog is logged
                        // instead of escaping the callback.
                        try {
                            com.lanravo.model.Error errorObject = GeneralAlertDialog.errorFromRetrofitError(error);
                            GeneralAlertDialog dialog;
                            // Errors whose param is "email" get the email-validation dialog type;
                            // any other error shows the server message.
                            if (isEmailError(errorObject)) {
                                dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.EMAIL_VALIDATION_ERROR);
                            } else {
                                dialog = GeneralAlertDialog.newInstance(errorObject.message);
                            }

                            if (dialog != null) {
                                GeneralAlertDialog.setShowCancelButton(false);
                                GeneralAlertDialog.setShowOkButton(true);
                                dialog.show(getActivity().getSupportFragmentManager());
                            }
                        } catch(Exception e) {
                            Timber.e("Verifying email failed");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private boolean isEmailError(com.lanravo.model.Error e) {
        return "email".equals(e.param);
    }

    /**
     * The email on file on the user (user input didn't differ from that)
     */
    private void sendEmailVerification() {
        // refresh the current user in case the email has been verified meanwhile
        mUserApi.getUser(new Callback<User>() {
            @Override public void success(User user, Response response) {
                // Stored first and then read back, so mUser is the version held in preferences.
                mPrefs.updateUser(user);
                mUser = mPrefs.getUser();
                if (mUser.isEmailVerified()) {
                    // already verified, nothing to send
                    ProgressModalDialog.dismiss(getFragmentManager());
                    if (mListener != null) {
                        mListener.onEmailVerified();
                    }
                    dismiss();
                } else {
                    mUserApi.sendEmailVerification(mUser.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(getActivity()) {
                        @Override
                        public void success(Response responce) {
                            ProgressModalDialog.dismiss(getFragmentManager());
                            switchToEmailSent();
                        }

                        @Override
                        public void failure(LanravoError error) {
                            ProgressModalDialog.dismiss(getFragmentManager());
                        }
                    });
                }
            }
            @Override public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(getFragmentManager());
            }
        });
    }

    /**
     * Marks the email as sent, relabels send as resend and reveals the okay button.
     */
    private void switchToEmailSent() {
        mEmailSent = true;
        mSendButton.setText(R.string.skz_verify_email_resend);
        mOkayButon.setVisibility(View.VISIBLE);

        // Restarts the view-posted poll loop right away; it reschedules itself every ten seconds.
        mSendButton.removeCallbacks(mEmailPoll);
        mEmailPoll.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on return only after an email was sent; the removal first avoids a
        // second posted copy.
        if (mEmailSent) {
            mSendButton.removeCallbacks(mEmailPoll);
            mEmailPoll.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only a posted poll; a getUser already in flight will still post the next one
        // when it returns.
        mSendButton.removeCallbacks(mEmailPoll);
    }

    private Runnable mEmailPoll = new Runnable() {
        @Override
        public void run() {
            mUserApi.getUser(mUserCallback);
        }
    };

    /**
     * Failures also reschedule the poll, so a network error does not end the loop.
     */
    private Callback<User> mUserCallback = new Callback<User>() {
        @Override public void success(User user, Response response) {
            mPrefs.updateUser(user);
            mUser = mPrefs.getUser();
            if (mUser.isEmailVerified()) {
                if (mListener != null) {
                    mListener.onEmailVerified();
                }
                dismiss();
            } else {
                mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
            }
        }
        @Override public void failure(RetrofitError error) {
            mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
        }
    };

}
