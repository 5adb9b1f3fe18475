/*
 * Dialog button listener that opens the system location source settings screen through the stored
 * activity, then dismisses the dialog.
 */
package com.lanravo;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanravo.android.client.ui.LanravoBaseActivity;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    private LanravoBaseActivity activity;

    public LocationSettingsClickListener(LanravoBaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The action string is the same value as Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        dialog.dismiss();
    }
}
