package com.lanravo;

import android.content.DialogInterface;

import com.lanravo.android.client.ui.TauntActivity;
import com.lanravo.android.client.ui.TauntActivity$6;

/**
 * "Cancel" button of the taunt purchase confirmation: records the cancellation and closes the
 * dialog.
 */
public final class TauntPurchaseCancelListener implements DialogInterface.OnClickListener {
    private TauntActivity$6 activityHolder;

    public TauntPurchaseCancelListener(TauntActivity$6 holder) {
        this.activityHolder = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        TauntActivity.trackEvent(this.activityHolder.this$0, "Taunt Purchase Attempt Cancelled");
        dialog.dismiss();
    }
}
