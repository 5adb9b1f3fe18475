/*
 * Posts a stored tournament game result to the server and, once the server accepts it, opens the
 * results screen. onCreate2 loads the saved current tournament, reads the result JSON from the
 * intent, and wires retry, leave and broadcast handlers. startLoading sends the request, and
 * setLoadingFlag switches the dialog to a progress view. On a response, the saved tournament is
 * deleted and handleResultResponse parses the tournament and leaderboard. Failures go through
 * handleError, which shows an error with retry and leave buttons, or sends a 401 to login. While
 * the activity is resumed, a receiver for tournament-results broadcasts resubmits when the
 * broadcast names the same tournament.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.lanravo.NetworkTasks;
import com.lanravo.CurrentTournament;
import com.lanravo.LeaderboardEntry;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.Tournament;
import com.lanravo.TournamentPlayer;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for submitting the user's game result in a tournament.
 */
public class SubmitGameResultDialogActivity extends LanravoDialogActivity {

  /**
   * Sent unchanged as the LanravoTournamentGameResultRequest parameter on every attempt, retries
   * included.
   */
  private String gameResultJson;
  /**
   * Copied from the tournament just before the stored copy is deleted, then passed to the results
   * screen.
   */
  private int entryId;
  private BroadcastReceiver resultReceiver;
  /**
   * Loaded once in onCreate2. The field keeps the object even after the stored copy is deleted.
   */
  private CurrentTournament tournament;

  @Override
  public final void onCreate2(Bundle state) {
    super.onCreate2(state);
    final SubmitGameResultDialogActivity activity = this;
    tournament = (CurrentTournament) Analytics.loadObject(this, "CURRENT_TOURNAMENT");
    final Intent intent = getIntent();
    gameResultJson = intent.getStringExtra("gameResultJSON");
    // Only the positive label is replaced here; the negative label is whatever the intent
    // supplied.
    positiveButtonText = getResources().getString(getResourceResolver().getStringId(
        "lanravo_retry"));

    // Assigned before the first resume, so updateViews uses it instead of the default. It
    // neither sets a result nor finishes.
    negativeListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent;
        // Without a signed-in user the leave button returns to the intro, otherwise to tournament
        // info. CLEAR_TOP drops any activities above an existing instance of the target.
        if (getCurrentUser() == null) {
          intent = new Intent(activity, FirstUseIntroActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else {
          intent = new Intent(activity, TournamentInfoActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
      }
    };
    // Retry only resends, in place of the default listener that would set RESULT_OK and finish.
    setPositiveClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startLoading();
      }
    });

    resultReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // A missing or empty id counts as 0. A non-numeric id makes Integer.valueOf throw, and the
        // catch then ignores the broadcast.
        final String tournamentIdString = intent.getStringExtra("tournamentId");
        try {
          int tournamentId = 0;
          if (tournamentIdString != null && tournamentIdString.length() > 0) {
            tournamentId = Integer.valueOf(tournamentIdString).intValue();
          }

          CurrentTournament current = getTournament(SubmitGameResultDialogActivity.this);
          // On a matching id, for example broadcast "57" against tournamentId 57, the result is
          // resubmitted, the ordered broadcast's result code is set to RESULT_CANCELED, and
          // lower-priority receivers never get it.
          if (current != null && current.tournamentId == tournamentId) {
            SubmitGameResultDialogActivity.this.startLoading();
            setResultCode(Activity.RESULT_CANCELED);
            abortBroadcast();
          }
        } catch (Exception e) {
          return;
        }
      }
    };
  }

  @Override
  public final boolean isDataLoaded() {
    return false;
  }

  @Override
  public void onBackPressed() {
    // Don't allow the user to navigate away.
  }

  @Override
  public final void setLoadingFlag() {
    super.setLoadingFlag();
    // With both buttons hidden, updateViews hides the whole footer, so the user cannot act while
    // the request runs.
    hideNegativeButton = true;
    hidePositiveButton = true;
    title = getString(getResourceResolver().getStringId("lanravo_dialog_report_score_title"));
    progressText =
        getString(getResourceResolver().getStringId("lanravo_dialog_report_score_message"));
    updateViews();
    setProgressVisible(true);
  }

  @Override
  public final void handleError(int status, String message, boolean canLogin) {
    // A 401 logs the user out and opens login with request code 702. Any other status brings back
    // both buttons and shows the error text in place of the progress view.
    if (status == 401) {
      Analytics.logout(false, getResourceResolver(), this);
      startActivityForResult(new Intent(this, LoginDialogActivity.class), 702);
    } else {
      hideNegativeButton = false;
      hidePositiveButton = false;
      title = getResources().getString(getResourceResolver().getStringId("lanravo_error"));
      this.message = getErrorMessage(status, message);
      updateViews();
      setProgressVisible(false);
    }
  }

  @Override
  public final void onResume2() {
    super.onResume2();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.lanravo.android.client.broadcast.TOURNAMENT_RESULTS");
    // Registered again on every resume. Priority 1000 lets it run before lower-priority receivers of
    // the same action.
    filter.setPriority(1000);
    registerReceiver(resultReceiver, filter);
  }

  @Override
  public final void onPause2() {
    super.onPause2();
    unregisterReceiver(resultReceiver);
  }

  @Override
  public final void startLoading() {
    super.startLoading();
    Map<String, String> params = new HashMap<String, String>();
    params.put("LanravoTournamentGameResultRequest", gameResultJson);
    params.put("format", "json");
    taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_POST_GAME_RESULT,
        new NetworkTasks.NetworkCallback() {
          @Override
          public void onResult(ServerResponse result) {}

          @Override
          public void onResponse(int statusCode, ServerResponse response) {
            // The entry id is captured before deleteObject removes the saved tournament. Status 4
            // is then stored under CURRENT_TOURNAMENT_STATUS before the reply is parsed.
            if (getTournament(SubmitGameResultDialogActivity.this) != null) {
              setEntryId(SubmitGameResultDialogActivity.this,
                  getTournament(SubmitGameResultDialogActivity.this).entryId);
            }
            Analytics.deleteObject(SubmitGameResultDialogActivity.this,
                getTournament(SubmitGameResultDialogActivity.this));
            getResourceResolver().getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", 4);
            SubmitGameResultDialogActivity.handleResultResponse(
                SubmitGameResultDialogActivity.this, response);
          }

          @Override
          public void onFailure(int statusCode, String errorMessage) {
            handleError(statusCode, errorMessage, true);
          }
        }, params);
  }

  public static CurrentTournament getTournament(SubmitGameResultDialogActivity activity) {
    return activity.tournament;
  }

  public static int setEntryId(SubmitGameResultDialogActivity activity, int entryId) {
    activity.entryId = entryId;
    return entryId;
  }

  /**
   * Takes the first element of tournamentList and reads its tournament and playerMetrics. It saves
   * the user when the reply includes one and builds one LeaderboardEntry per metric, in reply
   * order. It then hands tournament, entries and entryId to TournamentResultsActivity. An
   * unsuccessful reply goes to handleError with canLogin false.
   */
  public static void handleResultResponse(SubmitGameResultDialogActivity activity,
      ServerResponse response) {
    if (response.success) {
      JSONObject result = (JSONObject) response.result;
      JSONArray tournaments = Analytics.getJSONArray(result, "tournamentList");
      JSONObject currentTournament = Analytics.getJSONObjectAt(tournaments, 0);
      JSONObject tournamentObj = Analytics.getJSONObject(currentTournament, "tournament");
      JSONArray players = Analytics.getJSONArray(currentTournament, "playerMetrics");
      JSONObject userData = Analytics.getJSONObject(result, "user");
      if (userData != null) {
        LanravoUser user = new LanravoUser(userData);
        user.save(activity);
      }
      Tournament tournament = new Tournament(tournamentObj);
      ArrayList<LeaderboardEntry> leaderboardList =
          new ArrayList<LeaderboardEntry>();
      for (int i = 0; i < players.length(); i++) {
        leaderboardList.add(new LeaderboardEntry(Analytics.getJSONObjectAt(players, i)));
      }
      // This sorts the Tournament's own players list by entry id; the leaderboard list keeps the
      // order of the reply.
      Collections.sort(tournament.players, TournamentPlayer.entryIdComparator);
      Analytics.logDebug("LANRAVO", "Rendering tournament results for tournament "
          + tournament.id + ".");
      final Intent intent = new Intent(activity, TournamentResultsActivity.class);
      intent.putExtra("tournament", tournament);
      intent.putParcelableArrayListExtra("players", leaderboardList);
      intent.putExtra("entryId", activity.entryId);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    } else {
      activity.handleError(response.status, response.message, false);
    }
  }
}
