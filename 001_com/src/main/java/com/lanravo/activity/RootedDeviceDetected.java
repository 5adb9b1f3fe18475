package com.lanravo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;

public class RootedDeviceDetected extends AppCompatActivity {

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);

        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_block_root_device_title
                , R.string.skz_block_root_device_message, R.string.skz_ok);
        GeneralAlertDialog.setShowCancelButton(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                getSelf().finish();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {

            }
        });
        dialog.show(getSupportFragmentManager());
    }

    public Activity getSelf() {
        return this;
    }
}
