/*
 * Lets the user switch push notifications on or off. The pending choice starts from the stored
 * preference. The update button stays disabled and half transparent until the checkbox changes;
 * pressing it registers for push when enabling, saves the choice and closes. Cancel closes without
 * saving.
 */
package com.lanravo.fragment.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.util.LanravoPreferences;

public class AccountSettingsDialog extends OverlayDialogFragment {

    private Button updateButton;
    /**
     * Pending choice, written to preferences only when update is pressed.
     */
    private boolean pushTokenState;
    private LanravoPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);

        preferences = LanravoPreferences.instance(getActivity().getApplicationContext());
        pushTokenState = preferences.isPushEnabled();
        updateButton = byId(view, R.id.update);
        updateButton.setEnabled(false);
        updateButton.setAlpha(.5f);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (pushTokenState) {
                    // Registration happens only when enabling; turning push off just stores false.
                    PushRegistrationService.register(getActivity().getApplicationContext());
                }

                preferences.setPushEnabled(pushTokenState);
                dismiss();
            }
        });

        CheckBox checkBox = byId(view, R.id.checkbox);
        // Set before the listener is attached, so showing the stored state does not enable the
        // update button.
        checkBox.setChecked(pushTokenState);
        // The system check box drawable is looked up by name at runtime.
        checkBox.setButtonDrawable(Resources.getSystem().getIdentifier(
                "btn_check_holo_light", "drawable", "android"));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pushTokenState = isChecked;
                // Any change enables update, even one that returns the box to its stored value.
                updateButton.setEnabled(true);
                updateButton.setAlpha(1.0f);
            }
        });

        byIdWithClick(view, R.id.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
