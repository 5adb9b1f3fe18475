/*
 * Shows the tournament passed in the launching intent, lists its players and lets the user join or
 * leave it while a game start is awaited. The shared players list is replaced by each status reply
 * and each player-joined broadcast, and refreshPlayerList binds it to a new adapter. The join
 * button's listener moves between the join listener and a LeaveClickListener as joins and leaves
 * succeed. A game start comes as a broadcast or as a new intent with a start time, and is posted
 * as a StartGameResult, or as an AbortGameResult once the start window has passed.
 */
package com.lanravo.android.client.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.AbortGameResult;
import com.lanravo.AnalyticsRegistry;
import com.lanravo.NetworkTasks;
import com.lanravo.CurrencyFormatter;
import com.lanravo.CurrentTournament;
import com.lanravo.ErrorCategory;
import com.lanravo.JoinTask;
import com.lanravo.TournamentPlayerAdapter;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.StartGameResult;
import com.lanravo.Tournament;
import com.lanravo.TournamentPlayer;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.io.LanravoReceiver;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentStatusSyncActivity extends LanravoBaseActivity
{
  private Button joinButton;
  private ListView playersList;
  /**
   * Backing list for the player adapter; it is cleared and refilled in place, so the adapter made
   * by refreshPlayerList keeps seeing the same list object.
   */
  private List<TournamentPlayer> players;
  /**
   * Starts as the intent's parcel and is replaced by the tournament in each successful status
   * reply; the status request and the leave call read its id from here.
   */
  private Tournament tournament;
  private Button refreshButton;
  private TextView titleView;
  private TextView detailsView;
  private TextView descriptionView;
  private LanravoReceiver playerJoinedReceiver;
  private LanravoReceiver gameStartReceiver;
  private View.OnClickListener joinListener;

  @Override
  public final void onCreate2(Bundle savedInstanceState)
  {
    super.onCreate2(savedInstanceState);
    setContentView(getResourceResolver().getLayoutId("lanravo_activity_tournament_status_sync"));
    this.players = new ArrayList();
    // The intent must carry a tournament extra; its fields are read straight away below, so a
    // missing extra fails as soon as its name is read.
    this.tournament = ((Tournament)getIntent().getParcelableExtra("tournament"));
    this.refreshButton = ((Button)findViewByName("lanravoTournamentStatusSyncRefreshButton"));
    this.titleView = ((TextView)findViewByName("lanravoTournamentStatusSyncTitle"));
    this.detailsView = ((TextView)findViewByName("lanravoTournamentStatusSyncDetails"));
    this.descriptionView = ((TextView)findViewByName("lanravoTournamentStatusSyncDescription"));
    this.joinButton = ((Button)findViewByName("lanravoTournamentStatusSyncJoinButton"));
    this.playersList = ((ListView)findViewByName("lanravoTournamentStatusSyncPlayers"));
    // The title is the name, a dash and the id, so a tournament named Blitz with id 17 shows as
    // Blitz - 17.
    this.titleView.setText(String.format("%s - %s", new Object[] { this.tournament.name, Integer.valueOf(this.tournament.id) }));
    // Entry fee, prize, current player count, maximum players and start time fill the placeholders
    // of lanravo_status_details in that order; the count comes from the intent's copy and this
    // text is not set again by later replies.
    this.detailsView.setText(CurrencyFormatter.formatResource(this, getResourceResolver().getStringId("lanravo_status_details"), this.tournament.getEntryFeeText(this, getResourceResolver()), this.tournament.getPrizeText(), Integer.valueOf(this.tournament.players.size()), Integer.valueOf(this.tournament.maxPlayers), this.tournament.getStartTimeText(this, getResourceResolver())));
    this.descriptionView.setText(this.tournament.description);
    // Once joined, the join button turns into the leave button.
    final Handler.Callback joinedCallback = new Handler.Callback()
    {
      public final boolean handleMessage(Message msg)
      {
        TournamentStatusSyncActivity.this.getJoinButton().setText(TournamentStatusSyncActivity.this.getResourceResolver().getStringId("lanravo_status_leave"));
        TournamentStatusSyncActivity.this.getJoinButton().setEnabled(true);
        TournamentStatusSyncActivity.this.getJoinButton().setOnClickListener(new LeaveClickListener());

        return true;
      }
    };
    // Joining keeps the current tournament where JoinTask keeps it.
    this.joinListener = new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        TournamentStatusSyncActivity.this.getJoinButton().setEnabled(false);
        // JoinTask gets this tournament, the task manager and two callbacks: joinedCallback on
        // success turns the button into a leave button, while the inner callback only re-enables
        // the button so a failed join can be retried. Disabling the button first stops a second
        // tap from sending another join while one is pending.
        new JoinTask(TournamentStatusSyncActivity.this.getTournament(), TournamentStatusSyncActivity.this.getTaskManager(), TournamentStatusSyncActivity.this, joinedCallback, new Handler.Callback()
        {
          public final boolean handleMessage(Message msg)
          {
            TournamentStatusSyncActivity.this.getJoinButton().setEnabled(true);
            return true;
          }
        }).join(JoinTask.JoinMode.INSTANCE);
      }
    };
    this.joinButton.setOnClickListener(this.joinListener);
    // The join button starts enabled with the join label; onStart2 may disable it again for a
    // tournament already in status 4.
    this.joinButton.setEnabled(true);
    // Refresh is hidden until something makes it visible.
    this.refreshButton.setVisibility(View.GONE);
    this.joinButton.setText(getString(getResourceResolver().getStringId("lanravo_status_join")));
    this.refreshButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        TournamentStatusSyncActivity.this.requestStatus();
      }
    });
    // Each broadcast carries the full tournament, so the list is replaced, not appended to. The
    // adapter is only set by refreshPlayerList, so a broadcast before the first status reply finds
    // a null adapter and only refills the list.
    this.playerJoinedReceiver = new LanravoReceiver("TOURNAMENT_PLAYER_JOINED", new LanravoReceiver.DataListener()
    {
      public final void onData(Object data)
      {
        try {
          // The payload is JSON text with the tournament nested under tournamentList.tournament; a
          // payload without those keys throws JSONException before the list is cleared, so the
          // list stays as it was and the error is logged.
          JSONObject json = new JSONObject(data.toString());
          JSONObject tournamentList = json.getJSONObject("tournamentList");
          Tournament tmpTournament = new Tournament(tournamentList.getJSONObject("tournament"));
          TournamentStatusSyncActivity.this.getPlayers().clear();
          TournamentStatusSyncActivity.this.getPlayers().addAll(tmpTournament.players);
          TournamentPlayerAdapter adapter = (TournamentPlayerAdapter) TournamentStatusSyncActivity.this.getPlayersList().getAdapter();
          if (adapter != null) adapter.notifyDataSetChanged();
        } catch (JSONException e) {
          Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), e);
          e.printStackTrace();
        }
      }
    });
    this.gameStartReceiver = new LanravoReceiver("TOURNAMENT_GAME_START", new LanravoReceiver.DataListener()
    {
      public final void onData(Object data)
      {
        // The start uses the tournament stored under CURRENT_TOURNAMENT, not the one shown on this
        // screen.
        CurrentTournament currentTournament = (CurrentTournament)Analytics.loadObject(TournamentStatusSyncActivity.this, "CURRENT_TOURNAMENT");
        // The configured timer is multiplied by 1000 to get milliseconds, so a timer of 10 gives a
        // 10000 ms countdown counted from when the broadcast arrives.
        StartGameResult startGameResult = new StartGameResult(TournamentStatusSyncActivity.this.getResourceResolver(), TournamentStatusSyncActivity.this.getTaskManager(), TournamentStatusSyncActivity.this, currentTournament, 1000 * TournamentStatusSyncActivity.this.getResourceResolver().getConfig().getGameStartTimer());

        TournamentStatusSyncActivity.this.getResourceResolver().getEventDispatcher().post(startGameResult);
      }
    });
  }

  @Override
  public final void onStart2() {
    super.onStart2();

    // Status is fetched again on every start, so the list reflects joins made while the screen
    // was hidden.
    requestStatus();

    // The status lives in the resolver's shared data map and the current tournament in storage;
    // both must be present for the check below.
    Integer currentTournamentStatus = (Integer)getResourceResolver().getDeprecatedData().get("CURRENT_TOURNAMENT_STATUS");
    CurrentTournament currentTournament = (CurrentTournament)Analytics.loadObject(this, "CURRENT_TOURNAMENT");

    // Only status 4 together with a matching tournament id disables the button; any other status,
    // a missing entry or a different current tournament leaves it as onCreate2 set it.
    if ((currentTournamentStatus != null) && (currentTournament != null) && 
      (currentTournamentStatus.intValue() == 4) && (this.tournament.id == currentTournament.tournamentId))
      this.joinButton.setEnabled(false);
  }

  @Override
  public final void onResume2()
  {
    super.onResume2();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.lanravo.android.client.broadcast");
    // Both receivers listen on the same broadcast action at priority 1000; each LanravoReceiver
    // was built with its own event name, TOURNAMENT_PLAYER_JOINED or TOURNAMENT_GAME_START.
    filter.setPriority(1000);

    registerReceiver(this.playerJoinedReceiver, filter);
    registerReceiver(this.gameStartReceiver, filter);
    // The service's message-queue client takes the messages routed to this player.
    if (getCurrentUser() != null) getClientService().getMessageQueueClient().listen(getCurrentUser().userId);
  }

  @Override
  public final void onPause2()
  {
    super.onPause2();
    // These calls match the registration made in onResume2.
    unregisterReceiver(this.playerJoinedReceiver);
    unregisterReceiver(this.gameStartReceiver);
  }

  @Override
  public final void onDestroy2()
  {
    super.onDestroy2();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // An intent without startGame does nothing here; startGameTime is a wall-clock start in
    // milliseconds and defaults to 0.
    boolean startGame = intent.getBooleanExtra("startGame", false);
    long startGameTime = intent.getLongExtra("startGameTime", 0L);

    if (startGame) {
      CurrentTournament currentTournament = (CurrentTournament)Analytics.loadObject(this, "CURRENT_TOURNAMENT");
      long now = System.currentTimeMillis();
      long timePassed = now - startGameTime;
      // With a 10 second timer and a start 3000 ms ago, timeLeft is 10000 - 3000 = 7000 and the
      // game starts with 7000 ms to go; a start 12000 ms ago gives -2000 and takes the abort path.
      // A missing startGameTime of 0 makes timePassed the whole clock value, which lands in the
      // abort path.
      long timeLeft = 1000 * getResourceResolver().getConfig().getGameStartTimer() - timePassed;

      // Exactly zero time left still starts the game.
      if (timeLeft >= 0L) {
        StartGameResult startGameResult = new StartGameResult(getResourceResolver(), this.taskManager, this, currentTournament, timeLeft);
        getResourceResolver().getEventDispatcher().post(startGameResult);
      } else {
        // Too late to start: the entry is aborted and a dialog says the game already started; its
        // only button closes the screen.
        AbortGameResult abortGameResult = new AbortGameResult(getResourceResolver(), this.taskManager, currentTournament);
        getResourceResolver().getEventDispatcher().post(abortGameResult);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResourceResolver().getStringId("lanravo_status_forfeited_title"));
        builder.setMessage(getResourceResolver().getStringId("lanravo_status_already_started"));
        builder.setPositiveButton(getString(getResourceResolver().getStringId("lanravo_okay")), new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which) {
            try {
              dialog.dismiss();
            }
            catch (Exception localException)
            {
            }

            TournamentStatusSyncActivity.this.finish();
          }
        });
        builder.show();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is the back key; every other key goes straight to the default handling.
    if (keyCode == 4) {
      Object status = getResourceResolver().getDeprecatedData().get("CURRENT_TOURNAMENT_STATUS");

      if (status != null)
      {
        // The stored status is read as text and parsed, so a value whose text is not a number
        // throws NumberFormatException here.
        int actualStatus = Integer.parseInt(status.toString());

        // Synchronous tournaments ask before leaving
        if ((this.tournament.synchronous) && (actualStatus == 0))
        {
          // Instead of closing, a dialog asks first: leave posts an AbortGameResult for the stored
          // current tournament and closes the screen, cancel only dismisses the dialog and keeps
          // the user here.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(getResourceResolver().getStringId("lanravo_dialog_are_you_sure")));

          builder.setMessage(getString(getResourceResolver().getStringId("lanravo_dialog_forfeit")));

          builder.setPositiveButton(getString(getResourceResolver().getStringId("lanravo_dialog_leave")), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
              AbortGameResult abortGameResult = new AbortGameResult(TournamentStatusSyncActivity.this.getResourceResolver(), TournamentStatusSyncActivity.this.getTaskManager(), (CurrentTournament)Analytics.loadObject(TournamentStatusSyncActivity.this, "CURRENT_TOURNAMENT"));

              TournamentStatusSyncActivity.this.getResourceResolver().getEventDispatcher().post(abortGameResult);
              try
              {
                dialog.dismiss();
              }
              catch (Exception localException)
              {
              }

              TournamentStatusSyncActivity.this.finish();
            }
          });
          builder.setNegativeButton(getString(getResourceResolver().getStringId("lanravo_dialog_cancel")), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
              try {
                dialog.dismiss();
              } catch (Exception localException) {
              }
            }
          });
          builder.show();
          // Returning without calling super keeps the back key from closing the screen while the
          // dialog is up.
          return false;
        }
        // Asynchronous tournaments, or any status other than 0, fall back to the default back
        // handling.
        return super.onKeyDown(keyCode, event);
      }
      // With no stored status the back key acts normally.
      return super.onKeyDown(keyCode, event);
    }

    return super.onKeyDown(keyCode, event);
  }

  // Requests the tournament status and refreshes the player list
  private void requestStatus()
  {
    // The status request names this tournament by id and asks for a JSON reply.
    Map params = new HashMap();
    params.put("id", Integer.valueOf(this.tournament.id));
    params.put("format", "json");
    this.taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_STATUS, new NetworkTasks.NetworkCallback()
    {
      // On failure the old list is rebound so the progress bar still goes away, and the server's
      // error text is shown.
      public final void onFailure(int statusCode, String errorText) {
        TournamentStatusSyncActivity.this.refreshPlayerList();
        Toast.makeText(TournamentStatusSyncActivity.this, errorText, Toast.LENGTH_SHORT).show();
      }

      public final void onResult(ServerResponse response)
      {
      }

      public final void onResponse(int responseCode, ServerResponse response)
      {
        // A successful reply may carry the user record, saved here, and a tournamentList whose
        // first entry replaces the shown tournament and its players; with no list or an empty one
        // nothing changes and the progress bar stays visible.
        if (response.success) {
          JSONObject rootObject = (JSONObject)response.result;

          JSONObject userData = Analytics.getJSONObject(rootObject, "user");
          if (userData != null) {
            new LanravoUser(userData).save(TournamentStatusSyncActivity.this);
          }
          JSONArray entryArray = Analytics.getJSONArray(rootObject, "tournamentList");
          JSONObject entryObject;
          if (entryArray != null) {
            entryObject = Analytics.getJSONObjectAt(entryArray, 0);
            if (entryObject != null) {
              TournamentStatusSyncActivity.this.setTournament(new Tournament(Analytics.getJSONObject(entryObject, "tournament")));
              TournamentStatusSyncActivity.this.getPlayers().clear();
              TournamentStatusSyncActivity.this.getPlayers().addAll(TournamentStatusSyncActivity.this.getTournament().players);
              TournamentStatusSyncActivity.this.refreshPlayerList();
            }

          }

        }
        else
        {
          // A reply marked unsuccessful rebinds the current list so the progress bar is hidden.
          TournamentStatusSyncActivity.this.refreshPlayerList();
        }
      }
    }
    , params);
  }

  private Button getJoinButton()
  {
    return this.joinButton;
  }
  // No listener is attached once the tournament is left
  private View.OnClickListener getJoinListener() {
    // The leave listener's success path reads this to put the join listener back on the button.
    return this.joinListener;
  }
  private List getPlayers() {
    return this.players;
  }
  private ListView getPlayersList() {
    return this.playersList;
  }
  private Tournament getTournament() {
    return this.tournament;
  }
  private Tournament setTournament(Tournament tournament) {
    return this.tournament = tournament;
  }
  private void refreshPlayerList() {
    // A new adapter over the shared players list replaces the old one on every call; the players
    // label is shown once the list has at least one entry, and the progress bar is hidden whether
    // or not players were found.
    TournamentPlayerAdapter adapter = new TournamentPlayerAdapter(getResourceResolver(), getResourceResolver().getLayoutId("lanravo_list_item_tournament_status_player"), this.players);
    this.playersList.setAdapter(adapter);
    if (this.players.size() > 0) {
      TextView label = (TextView)findViewByName("lanravoTournamentStatusSyncPlayersLabel");
      label.setVisibility(View.VISIBLE);
    }
    View progressBar = findViewByName("lanravoTournamentStatusSyncProgressBar");
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Click handler the join button gets after a successful join; it sends a leave request for the
   * stored entry and restores the join listener if the server accepts.
   */
  public final class LeaveClickListener
    implements View.OnClickListener
  {
    /**
     * Only code inside this activity can create it.
     */
    private LeaveClickListener()
    {
    }

    public final void onClick(View v)
    {
      TournamentStatusSyncActivity.this.getJoinButton().setEnabled(false);
      // A current tournament must be stored: its entryId is sent below and the stored object is
      // deleted on success.
      final CurrentTournament currentTournament = (CurrentTournament)Analytics.loadObject(TournamentStatusSyncActivity.this, "CURRENT_TOURNAMENT");
      // The stored status is set to 0 before the request goes out; a successful reply removes the
      // key, a failed one leaves it at 0.
      TournamentStatusSyncActivity.this.getResourceResolver().getDeprecatedData().put("CURRENT_TOURNAMENT_STATUS", Integer.valueOf(0));
      Map callParams = new HashMap();
      callParams.put("tournamentId", String.valueOf(TournamentStatusSyncActivity.this.getTournament().id));
      callParams.put("tournamentTemplateId", String.valueOf(TournamentStatusSyncActivity.this.getTournament().templateId));
      callParams.put("entryId", currentTournament.entryId);
      callParams.put("format", "json");
      // This progress dialog is dismissed in both the failure and the response callback.
      final ProgressDialog progress = ProgressDialog.show(TournamentStatusSyncActivity.this, null, TournamentStatusSyncActivity.this.getString(TournamentStatusSyncActivity.this.getResourceResolver().getStringId("lanravo_leave_load")));

      TournamentStatusSyncActivity.this.getTaskManager().sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_LEAVE, new NetworkTasks.NetworkCallback()
      {
        public final void onFailure(int statusCode, String errorText) {
          try {
            progress.dismiss();
            TournamentStatusSyncActivity.this.getJoinButton().setEnabled(true);
          } catch (Exception localException) {
          }
          // The toast shows a fixed leave error text, not the server's errorText.
          Toast.makeText(TournamentStatusSyncActivity.this, TournamentStatusSyncActivity.this.getString(TournamentStatusSyncActivity.this.getResourceResolver().getStringId("lanravo_leave_error")), Toast.LENGTH_SHORT).show();
        }

        public final void onResult(ServerResponse response)
        {
        }

        public final void onResponse(int responseCode, ServerResponse response)
        {
          try
          {
            progress.dismiss();
          }
          catch (Exception localException)
          {
          }

          if (response.success) {
            // On success both stored keys are cleared, so onStart2 and the back-key check no
            // longer see a current tournament.
            Analytics.deleteObject(TournamentStatusSyncActivity.this, currentTournament);
            TournamentStatusSyncActivity.this.getResourceResolver().getDeprecatedData().remove("CURRENT_TOURNAMENT_STATUS");
            TournamentStatusSyncActivity.this.getJoinButton().setText(TournamentStatusSyncActivity.this.getResourceResolver().getStringId("lanravo_status_join"));
            TournamentStatusSyncActivity.this.getJoinButton().setEnabled(true);
            TournamentStatusSyncActivity.this.getJoinButton().setOnClickListener(TournamentStatusSyncActivity.this.getJoinListener());
          } else {
            // A refused leave keeps the leave listener on the button so the user can try again,
            // and shows the server's message.
            TournamentStatusSyncActivity.this.getJoinButton().setEnabled(true);
            Toast.makeText(TournamentStatusSyncActivity.this, response.message, Toast.LENGTH_SHORT).show();
          }
          
        }
      }
      , callParams);
    }

  }
}
