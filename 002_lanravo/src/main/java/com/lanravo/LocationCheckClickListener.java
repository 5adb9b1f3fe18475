/*
 * Click handler that starts a PayPal payment for the stored wager's amount, but only after the
 * location anti-cheat module reports that location is enabled; otherwise it shows a location
 * error.
 */
package com.lanravo;

import android.view.View;

import com.lanravo.android.client.ui.LanravoBaseActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;

import java.math.BigDecimal;

public final class LocationCheckClickListener implements View.OnClickListener {
    private PaymentDetails owner;
    private Wager model;

    public LocationCheckClickListener(PaymentDetails owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Disabled first to block repeat taps; it is re-enabled only on the location-error path.
        v.setEnabled(false);
        LanravoBaseActivity activity = (LanravoBaseActivity) v.getContext();
        if (((LocationModule) activity.getResourceResolver().getAntiCheatModules().getModule("LOCATION_MODULE")).isLocationDisabled()) {
            LanravoDialogActivity.showLocationError(activity);
            v.setEnabled(true);
            return;
        }
        // setModel must run before any tap, since the amount comes from the stored wager.
        new PayPalPaymentTask(activity, this.owner).execute(new BigDecimal(this.model.amount));
    }

    public final void setModel(Wager wager) {
        this.model = wager;
    }
}
