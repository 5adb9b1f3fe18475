/*
 * Positive-button listener for the taunt purchase confirmation. A tap builds success and failure
 * callbacks, shows a progress dialog stored on the activity, and queues a taunt-purchase request
 * with the selected taunt's id. On success the user is rebuilt from the response's user object and
 * saved, the view is refreshed, and the pending taunt is activated before the list reloads. On
 * failure an error dialog is shown. Both callbacks close the confirmation and progress dialogs
 * first.
 */
package com.lanravo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.TauntActivity;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class TauntPurchaseConfirmListener implements DialogInterface.OnClickListener {
    /**
     * pendingTaunt is what gets activated once bought; the request sends selectedTaunt instead,
     * so the two should match.
     */
    final PointsOption pendingTaunt;
    final TauntActivity activityHolder;
    public TauntPurchaseConfirmListener(TauntActivity holder, PointsOption taunt) {
        this.activityHolder = holder;
        this.pendingTaunt = taunt;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Handler.Callback mSuccess = new Handler.Callback() {
            // Each callback keeps its own reference to the confirmation dialog and to this
            // listener, both captured when the tap happens.
            private DialogInterface dialogRef = dialog;
            private TauntPurchaseConfirmListener listener;
            {
                this.listener = TauntPurchaseConfirmListener.this;
            }

            @Override // android.os.Handler.Callback
            public final boolean handleMessage(Message msg) {
                listener.activityHolder.trackEvent("Taunt Purchase");
                try {
                    this.dialogRef.dismiss();
                    // Both dismisses share one try, so if the first one throws, the progress
                    // dialog stays open.
                    listener.activityHolder.progressDialog.dismiss();
                } catch (Exception e) {
                }
                // msg.obj must be the response JSONObject; the current user is overwritten from
                // its user field and then persisted.
                JSONObject tData = (JSONObject) msg.obj;
                listener.activityHolder.getCurrentUser().fromJson(Analytics.getJSONObject(tData, "user"));
                listener.activityHolder.getCurrentUser().save(listener.activityHolder);
                listener.activityHolder.getViewHelper().refresh();
                listener.activityHolder.activateTaunt(listener.pendingTaunt);
                listener.activityHolder.loadTaunts();
                // Returning false tells an android.os.Handler that the message was not fully
                // handled, so its own handleMessage may also run.
                return false;
            }
        };
        Handler.Callback mFailure = new Handler.Callback() {
            private DialogInterface dialogRef = dialog;
            private TauntPurchaseConfirmListener listener;
            {
                this.listener = TauntPurchaseConfirmListener.this;
            }

            @Override // android.os.Handler.Callback
            public final boolean handleMessage(Message msg) {
                try {
                    this.dialogRef.dismiss();
                    listener.activityHolder.progressDialog.dismiss();
                } catch (Exception e) {
                }
                Analytics.createErrorDialog(this.listener.activityHolder, this.listener.activityHolder.getErrorMessage(msg.what, msg.obj.toString())).show();
                return false;
            }
        };
        // The progress dialog is stored on the activity so that either callback can close it
        // later.
        activityHolder.progressDialog = ProgressDialog.show(activityHolder, null, activityHolder.getResourceResolver().getString("lanravo_i4_purchasing"));
        NetworkTaskManager manager = activityHolder.getTaskManager();
        int tauntId = activityHolder.selectedTaunt.optionId;
        HashMap tParams = new HashMap();
        // The request asks for a JSON response; tauntId is autoboxed to an Integer in the map.
        tParams.put("format", "json");
        tParams.put("tauntId", tauntId);
        Analytics.executeTask(manager, NetworkTaskManager.RequestType.TAUNTS_PURCHASE, tParams, mSuccess, mFailure, null);
    }
}
