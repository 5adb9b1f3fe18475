/*
 * Confirms a tournament join. The dialog reads the tournament from its intent, builds a JoinTask
 * with success and error handlers, registers that task for game events, and fills in the fee
 * message and button labels. A positive click logs analytics, then either asks for a cash PIN
 * through CashPinActivity or starts the join at once. onActivityResult continues after the PIN
 * screen: an accepted PIN joins, anything else cancels the join and closes the dialog. A join
 * error re-enables the button; a 401 error also logs the user out and opens the login dialog.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanravo.CurrencyFormatter;
import com.lanravo.GameEvent;
import com.lanravo.JoinTask;
import com.lanravo.LanravoPreferences;
import com.lanravo.Tournament;
import com.lanravo.android.client.Analytics;

import java.util.Map;

public class ConfirmJoinDialogActivity extends LanravoDialogActivity {
    private Tournament tournament;
    private JoinTask joinRequest = null;
    private boolean pinRequired = false;

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        // Must be set before super.onCreate2, which presumably inflates layoutName.
        layoutName = "lanravo_i4_dialog_join";
        super.onCreate2(savedInstanceState);
        // Success only closes the dialog; no result code is set here.
        Handler.Callback successHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ConfirmJoinDialogActivity.this.finish();
                return true;
            }
        };

        Handler.Callback errorHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 401) {
                    // 401 - Unauthorized, so log user out and prompt them to login again
                    Analytics.logout(false, getResourceResolver(), ConfirmJoinDialogActivity.this);
                    Intent loginIntent = new Intent(ConfirmJoinDialogActivity.this, LoginDialogActivity.class);
                    // onActivityResult handles only request code 1, so it does nothing when the
                    // login dialog returns with 702.
                    startActivityForResult(loginIntent, 702);
                }

                // Runs on every error so the user can retry. It undoes the progress spinner and
                // disabled button set by startJoin.
                getActionButton().setEnabled(true);
                setProgressVisible(false);
                return true;
            }
        };
        // The intent must carry a tournament parcelable, because the fee text and parameter maps
        // below read it.
        tournament = (Tournament) getIntent().getParcelableExtra("tournament");
        joinRequest = new JoinTask(tournament, taskManager, this, successHandler, errorHandler);
        // The JoinTask listens for both ERROR and SUCCESS game events. onDestroy2 later removes only
        // the ERROR listener.
        getResourceResolver().getEventDispatcher().addListener(joinRequest, GameEvent.GameEventType.ERROR);
        getResourceResolver().getEventDispatcher().addListener(joinRequest, GameEvent.GameEventType.SUCCESS);

        String feeString = tournament.getEntryFeeText(this, getResourceResolver());
        super.message = CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_i4_dialog_join_fee"), feeString);

        negativeButtonText = getString(getResourceResolver().getStringId("lanravo_i4_dialog_join_cancel"));

        positiveButtonText = getString(getResourceResolver().getStringId("lanravo_i4_dialog_join_confirm"));
        hideNegativeButton = false;
        // The dialog stays open after the click: the join's success handler or the PIN's result closes it.
        positiveEnabled = false;

        // Check to see if the user has set a cash PIN preference.
        LanravoPreferences prefs = LanravoPreferences.getInstance(this);
        // A PIN is required only for tournaments with a cash entry fee and only while the per-user
        // preference is on, which defaults to true. For example, a cash tournament for a user with
        // no stored preference requires a PIN.
        pinRequired = prefs.getScopedBoolean(getCurrentUser(), "PIN_REQ_CASH_TOURNAMENTS", true) && tournament.hasCashEntryFee();
    }

    @Override
    public final void addTrackingParams(Map<String, String> analyticsParams) {
        super.addTrackingParams(analyticsParams);
        // Tournament entries are merged last, so they overwrite base parameters that share a key.
        analyticsParams.putAll(tournament.toParamMap());
    }

    @Override
    public final void onDestroy2() {
        super.onDestroy2();

        if (joinRequest != null) {
            getResourceResolver().getEventDispatcher().removeListener(joinRequest, GameEvent.GameEventType.ERROR);
        }
    }

    @Override
    public final void onPositiveClicked() {
        super.onPositiveClicked();
        Analytics.trackEvent(getResourceResolver(), this, "TournamentPlay", tournament.toParamMap());

        if (pinRequired) {
            Intent intent = new Intent(this, CashPinActivity.class);
            intent.putExtra("action", "requirePin");
            startActivityForResult(intent, 1);
        } else {
            startJoin();
        }
    }

    @Override
    public final void onNegativeClicked() {
        Analytics.trackEvent(getResourceResolver(), this, "TournamentCancel", tournament.toParamMap());

        if (joinRequest != null) {
            // Cancels both request ids held by the JoinTask. This also runs when the PIN screen is
            // declined.
            joinRequest.networkManager.cancelRequest(joinRequest.joinRequestId);
            joinRequest.networkManager.cancelRequest(joinRequest.joinByIpRequestId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // RESULT_FIRST_USER is 1, so results 1 and 2 from the PIN screen count as accepted.
            // Any other result, including RESULT_CANCELED, cancels the join and closes the dialog
            // with RESULT_CANCELED.
            if (resultCode == RESULT_FIRST_USER || resultCode == 2) {
                startJoin();
            } else {
                onNegativeClicked();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Progress is shown and the button disabled before joining, so it can't be pressed again;
     * errorHandler reverses both.
     */
    private void startJoin() {
        setProgressVisible(true);
        getActionButton().setEnabled(false);
        joinRequest.join(JoinTask.JoinMode.TEMPLATE);
    }
}
