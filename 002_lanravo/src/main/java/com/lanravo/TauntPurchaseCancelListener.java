/*
 * Negative-button listener for the taunt purchase confirmation: it records that the purchase
 * attempt was cancelled, then dismisses the dialog without sending any request.
 */
package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.TauntActivity;

public final class TauntPurchaseCancelListener implements DialogInterface.OnClickListener {
    private TauntActivity activityHolder;

    public TauntPurchaseCancelListener(TauntActivity holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activityHolder.trackEvent("Taunt Purchase Attempt Cancelled");
        dialog.dismiss();
    }
}
