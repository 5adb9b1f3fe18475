/*
 * Shows a dialog offering to join a tournament again with its entry fee, and closes once the join
 * finishes or a START_GAME success event arrives. onCreate2 reads the tournament from the intent,
 * wires the buttons, picks the join mode and builds a JoinTask with a finish callback and an error
 * callback, then registers event listeners that onDestroy2 removes. The action button either opens
 * the cash PIN screen, whose result in onActivityResult leads to joinTournament, or joins
 * directly. On an error the button is enabled again and the progress view hidden; a 401 also logs
 * out and opens the login dialog.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.GameEvent;
import com.lanravo.GameEventListener;
import com.lanravo.JoinTask;
import com.lanravo.LanravoPreferences;
import com.lanravo.SuccessResult;
import com.lanravo.Tournament;
import com.lanravo.android.client.Analytics;

public class PlayAgainDialogActivity extends LanravoBaseActivity implements GameEventListener {
    private Tournament tournament;
    private JoinTask joinTask = null;
    private JoinTask.JoinMode joinMode;
    private Button actionButton;
    private Button cancelButton;
    private View progressView;
    private TextView messageView;
    private TextView taglineView;
    private boolean requirePin;

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        final PlayAgainDialogActivity activity = this;
        setContentView(getResourceResolver().getLayoutId("lanravo_i4_dialog_play_again"));

        tournament = getIntent().getParcelableExtra("tournament");
        // The PIN is required only when the per-user preference is on (true if never set) and the
        // tournament has a cash entry fee, so a free tournament never asks for a PIN even with the
        // preference on.
        requirePin = LanravoPreferences.getInstance(activity).getScopedBoolean(getCurrentUser(), "PIN_REQ_PLAY_AGAIN", true) && tournament.hasCashEntryFee();

        int actionButtonId = getResourceResolver().getViewId("lanravoDialogActionButton");
        int cancelButtonId = getResourceResolver().getViewId("lanravoDialogCancelButton");
        int progressViewId = getResourceResolver().getViewId("lanravoProgressView");
        int messageViewId = getResourceResolver().getViewId("lanravoDialogMessage");
        int taglineViewId = getResourceResolver().getViewId("lanravoDialogTagline");

        this.actionButton = (Button) findViewById(actionButtonId);
        this.cancelButton = (Button) findViewById(cancelButtonId);
        this.progressView = findViewById(progressViewId);
        this.messageView = (TextView) findViewById(messageViewId);
        this.taglineView = (TextView) findViewById(taglineViewId);

        messageView.setTypeface(romanTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        actionButton.setEnabled(true);
        messageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        final String fee = tournament.getEntryFeeText(this, getResourceResolver());

        // A re-entry tournament that still has room is joined as the same instance; a full
        // re-entry tournament, or one without re-entry, falls back to TEMPLATE mode.
        if (tournament.reEntry && !tournament.isFull()) {
            joinMode = JoinTask.JoinMode.INSTANCE;
        } else {
            joinMode = JoinTask.JoinMode.TEMPLATE;
        }

        // The formatted fee text is passed as the single format argument of the message string.
        messageView.setText(getResources().getString(getResourceResolver().getStringId("lanravo_i4_dialog_join_again_fee"), new Object[]{fee}));
        // Called by the join task when the join completes; closing the dialog is all it does.
        Handler.Callback joinFinished = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                activity.finish();
                return true;
            }
        };
        Handler.Callback errorHandler = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 401: the session is no longer valid, so ask the user to log in again
                if (message.what == 401) {
                    Analytics.logout(false, getResourceResolver(), activity);
                    final Intent intent = new Intent(activity, LoginDialogActivity.class);
                    activity.startActivityForResult(intent, 702);
                }
                // Runs for every error, including 401 after the login dialog is started, so the
                // user can tap the action button again.
                activity.actionButton.setEnabled(true);
                activity.showLoading(false);
                return true;
            }
        };

        // The join task is created once here; joinTournament relies on it being set before either
        // button path can reach it.
        joinTask = new JoinTask(tournament, taskManager, activity, joinFinished, errorHandler);
        // Routes ERROR events to the join task and SUCCESS events to this dialog; both are removed
        // again in onDestroy2.
        getResourceResolver().getEventDispatcher().addListener(joinTask, GameEvent.GameEventType.ERROR);
        getResourceResolver().getEventDispatcher().addListener(activity, GameEvent.GameEventType.SUCCESS);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start another PIN check or join while
                // one is pending; only the error callback enables it again.
                actionButton.setEnabled(false);

                if (requirePin) {
                    final Intent intent = new Intent(activity, CashPinActivity.class);
                    intent.putExtra("action", "requirePin");
                    startActivityForResult(intent, 1);
                } else {
                    joinTournament();
                }
            }
        });
    }

    @Override
    public final void onDestroy2() {
        super.onDestroy2();
        // Both listeners were added right after the join task was created, so a null task means
        // there is nothing to remove.
        if (joinTask != null) {
            getResourceResolver().getEventDispatcher().removeListener(joinTask, GameEvent.GameEventType.ERROR);
            getResourceResolver().getEventDispatcher().removeListener(this, GameEvent.GameEventType.SUCCESS);
        }
    }

    /**
     * Switches between the text views and the progress view, so exactly one of the two groups is
     * visible.
     */
    private void showLoading(boolean shouldShow) {
        if (shouldShow) {
            taglineView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            taglineView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onGameEvent(GameEvent event) {
        // Only a SUCCESS event wrapping a START_GAME result closes the dialog; every other event
        // is ignored.
        if (event.type == GameEvent.GameEventType.SUCCESS) {
            event = (SuccessResult) event;
            if (((SuccessResult) event).result.type == GameEvent.GameEventType.START_GAME) {
                finish();
            }
        }
    }

    private void joinTournament() {
        showLoading(true);
        actionButton.setEnabled(false);
        // The join runs in the mode chosen in onCreate2; its outcome arrives through the finish or
        // error callback.
        joinTask.join(joinMode);
    }

    /**
     * Only the PIN request is handled here; results for other request codes, such as the login
     * dialog's 702, are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request 1 is the cash PIN check; results 1 and 2 mean the PIN was accepted
        if (requestCode == 1) {
            if (resultCode == 1 || resultCode == 2) {
                joinTournament();
            } else {
                // Any other PIN result, including backing out of the PIN screen, closes the dialog
                // without joining.
                finish();
            }
        }
    }
}
