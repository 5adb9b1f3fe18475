/*
 * Lets the signed-in user change their password. The update button validates only the new password
 * and shows an error alert if it fails. Otherwise it shows a progress modal and sends a patch with
 * the old and new passwords for the stored user's id. On success the callback stores the new
 * password with the account controller, hides the progress modal, dismisses this dialog and shows
 * a confirmation. On failure it hides the progress modal and logs. Both fields refuse input that
 * contains space characters.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.PasswordValidation;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.LanravoError;

public class UpdatePasswordDialog extends OverlayDialogFragment {
    private UserApi mUserApi;
    private AccountAuthController authController;

    private EditText mCurrentPassword;
    private EditText mUpdatedPassword;

    private LanravoUserPreferences mPrefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The preferences and API client are set on attach and the auth controller in onCreate, so
        // all three exist before onCreateView wires the buttons.
        mPrefs = LanravoUserPreferences.instance(activity);
        mUserApi = ApiClient.getInstance(activity).user();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authController = AccountAuthController.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_update_password, container, false);

        mCurrentPassword = byId(view, R.id.current_password);
        mUpdatedPassword = byId(view, R.id.updated_password);

        Button mUpdate = byId(view, R.id.update);
        Button mCancel = byId(view, R.id.cancel);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            // The fragment manager is captured when the listener is built in onCreateView, and
            // both the error alert and the progress modal use that reference.
            final FragmentManager fragmentManager = getFragmentManager();

            @Override
            public void onClick(View view) {
                // Only the new password is validated; the current password is sent as typed, even
                // when it is empty.
                if (!PasswordValidation.isValid(mUpdatedPassword.getText().toString())) {
                    GeneralAlertDialog dialog =
                            GeneralAlertDialog.newInstance(getString(PasswordValidation.getErrorMessageResourceId()),
                                    false, true);
                    dialog.show(fragmentManager);
                } else {
                    UserApi.UserPatch userPatch = new UserApi.UserPatch();
                    userPatch.password = mUpdatedPassword.getText().toString();
                    userPatch.old_password = mCurrentPassword.getText().toString();

                    // The progress modal goes up before the request, and both callback paths take
                    // it down.
                    ProgressModalDialog.show(fragmentManager);
                    mUserApi.updateUser(mPrefs.getUser().getId(), userPatch, getUpdateUserCallback());
                }
            }
        });

        // If any inserted character is a space separator, returning an empty string drops the
        // whole insertion, so pasting "ab c" adds nothing; returning null keeps the input.
        // Character.isSpaceChar does not match tab or newline.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // One filter instance is shared by both fields; it keeps no state between calls.
        mCurrentPassword.setFilters(new InputFilter[]{filter});
        mUpdatedPassword.setFilters(new InputFilter[]{filter});

        return view;
    }

    private Callback<User> getUpdateUserCallback() {
        // The activity and manager are captured when the request is made, so the callbacks do not
        // depend on the fragment still being attached.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<User>(activity) {
            @Override
            public void success(User user) {
                // The new password is read from the field again when the response arrives, not
                // from the value that was sent.
                authController.updateAccountPassword(user.getUsername(), mUpdatedPassword.getText().toString());
                ProgressModalDialog.dismiss(fragmentManager);
                dismiss();

                GeneralAlertDialog dialog =
                        GeneralAlertDialog.newInstance(R.string.skz_updated_password, false, true, false);
                dialog.show(fragmentManager);
            }

            @Override
            public void failure(LanravoError error) {
                // On failure the dialog stays open, so the user can edit the fields and try again.
                ProgressModalDialog.dismiss(fragmentManager);
                Timber.e(error.getMessage());
            }
        };
    }
}
