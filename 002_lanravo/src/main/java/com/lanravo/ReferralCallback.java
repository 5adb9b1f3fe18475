/*
 * A network callback that only records, under LANRAVO_SENT_REFERRAL in preferences, that the
 * server answered the referral request. Failures and results are ignored, so a failed send leaves
 * the flag unset.
 */
package com.lanravo;

import android.content.Context;

public final class ReferralCallback implements NetworkTasks.NetworkCallback {
    private Context context;

    public ReferralCallback(Context c) {
        this.context = c;
    }

    public final void onFailure(int code, String message) {
        return;
    }

    public final void onResponse(int code, ServerResponse response) {
        // Any response code sets the flag.
        LanravoPreferences.getInstance(this.context).putBoolean("LANRAVO_SENT_REFERRAL", true);
        return;
    }

    public final void onResult(ServerResponse response) {
        return;
    }
}
