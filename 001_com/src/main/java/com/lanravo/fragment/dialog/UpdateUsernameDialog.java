/*
 * Collects a new username; this dialog makes no network call itself. Confirm checks the length,
 * whether the stored user may still change the username, and emptiness, and toasts the first check
 * that fails. When all checks pass, it hands the text to the listener given through
 * setUpdateListener and shows a progress modal. The caller ends that modal through killProgress
 * once its update has finished.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.UsernameInfoUpdateListener;

public class UpdateUsernameDialog extends OverlayDialogFragment {
    private UserApi mUserApi;
    private UsernameInfoUpdateListener updateListener;

    private EditText mEditText;

    private LanravoUserPreferences mPrefs;

    /**
     * Must be called before a confirm passes the checks, because updateUsername is called on this
     * listener without a null check.
     */
    public void setUpdateListener(UsernameInfoUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        mUserApi = ApiClient.getInstance(activity).user();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_update_username, container, false);

        mEditText = byId(view, R.id.username);
        Button confirmButton = byId(view, R.id.confirm);
        Button cancelButton = byId(view, R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a 27-character name gets the length message even if the
                // user may not change names, and an empty name from a user who may not change it
                // gets the change-once message rather than the empty-name one.
                if(mEditText.getText().toString().length() > 26) {
                    placeholderToast(getString(R.string.skz_username_length_exceed_limit));
                } else if(!mPrefs.getUser().getCanUpdateUsername()) {
                    placeholderToast(getString(R.string.skz_username_can_change_once));
                } else if(mEditText.getText().toString().length() == 0) {
                    placeholderToast(getString(R.string.skz_username_length_null));
                } else {
                    updateListener.updateUsername(mEditText.getText().toString());
                    // The dialog stays open with the progress modal over it until killProgress is
                    // called.
                    ProgressModalDialog.show(getFragmentManager());
                }
            }
        });

        return view;
    }

    /**
     * Hides only the progress modal; this dialog itself is not dismissed.
     */
    public void killProgress() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
