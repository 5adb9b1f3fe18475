/*
 * Shows a user's tournament history in an expandable list, with an average score in the header;
 * the user comes from the intent's username or is the current user. startLoading sends a
 * USER_GAME_HISTORY request, and its callbacks parse and sort the games. updateSections rebuilds
 * the shared sections list, and clearLoadingFlag binds that list to the adapter and expands the
 * groups. lastSeenDate, read from HISTORY_LAST_SEEN in onCreate2, decides which finished games
 * count as new. newestGameDate tracks the latest update seen and is saved in onDestroy2, so a game
 * is new only until the screen is destroyed after showing it.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.GameHistoryAdapter;
import com.lanravo.GcmHelper;
import com.lanravo.ServerResponse;
import com.lanravo.NetworkTasks;
import com.lanravo.NumberFormatter;
import com.lanravo.LanravoPreferences;
import com.lanravo.TournamentSummary;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameHistoryActivity extends LanravoBaseActivity
{
   /**
    * Whose history is shown; isCurrentUser compares it with the logged-in user to decide whether
    * the new section exists.
    */
   private String username;
   /**
    * Cut-off read once in onCreate2; a missing preference gives 0, the epoch, so on a first visit
    * every finished game with a later update counts as new for the current user.
    */
   private Date lastSeenDate;
   /**
    * Latest lastUpdated seen so far. It starts at lastSeenDate, so it never moves back, and
    * onDestroy2 writes it to HISTORY_LAST_SEEN.
    */
   private Date newestGameDate;
   /**
    * Id returned by sendRequest and used to cancel on stop and destroy; it holds only the most
    * recent request.
    */
   private int requestId;
   /**
    * Starts null and is set to an empty list by updateSections, where it is compared with the
    * incoming list to decide whether sections are rebuilt.
    */
   private List<TournamentSummary> games;
   /**
    * The same list object is handed to the adapter, so updateSections clears and refills it in
    * place rather than replacing it; group order is new (current user only), pending, past.
    */
   private List<GameHistoryAdapter.GameHistorySection> sections;

   private View progressView;
   private ProgressBar progressBar;
   private TextView playerText;
   private TextView averageText;
   private TextView averageScoreText;
   private ExpandableListView gameHistoryList;

   private GameHistoryAdapter adapter;
   /**
    * Set by onResponse; from then on startLoading refreshes without hiding the list, and
    * updateHeader redraws the loaded state.
    */
   private boolean loaded;
   /**
    * Taken from the response's averageScore, 0 when missing, and shown by clearLoadingFlag.
    */
   private double averageScore;

   @Override
   public final void onCreate2(Bundle inState)
   {
      super.onCreate2(inState);

      setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_game_history"));

      // read the user from the intent (if it exists), otherwise assume the current user
      username = getIntent().getStringExtra("username") != null ? getIntent().getStringExtra("username") : getCurrentUser().username;

      // restore the last seen date
      lastSeenDate = new Date(LanravoPreferences.getInstance(this).sharedPreferences.getLong("HISTORY_LAST_SEEN", 0L));
      // Both fields share one Date object at first; updateSections reassigns newestGameDate
      // instead of changing the Date, so lastSeenDate stays as read.
      newestGameDate = lastSeenDate;

      findViews();
      updateHeader();

   }

   @Override
   public final void onStart2()
   {
      super.onStart2();
      startLoading();

      // When the screen was opened from a notification, the stored notification state for 100 is
      // cleared through GcmHelper.
      if (getIntent().getBooleanExtra("intentFromNotificationService", false))
      {
         GcmHelper.clearNotificationState(this, 100);
      }
   }

   @Override
   public final void onStop2()
   {
      super.onStop2();
      // Cancels the pending history request so its callbacks do not update this screen while it is
      // stopped.
      taskManager.cancelRequest(requestId);
   }

   @Override
   public final void onConfigurationUpdated(Configuration newConfig)
   {
      super.onConfigurationUpdated(newConfig);
      // Inflating the layout again drops every view reference. findViews and updateHeader
      // must follow before any view is used.
      setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_game_history"));

      findViews();
      updateHeader();
   }

   @Override
   public final void onDestroy2()
   {
      super.onDestroy2();
      // update last_seen date
      if (newestGameDate != null)
      {
         LanravoPreferences preferences = LanravoPreferences.getInstance(this);
         preferences.editor.putLong("HISTORY_LAST_SEEN", newestGameDate.getTime());
         // apply() is only available from API level 9
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
         {
            preferences.editor.apply();
         }
         else
         {
            preferences.editor.commit();
         }
      }

      taskManager.cancelRequest(requestId);
   }

   @Override
   protected final boolean isDataLoaded()
   {
      // Returns true once a response has arrived.
      return loaded;
   }

   @Override
   protected final void setLoadingFlag()
   {
      super.setLoadingFlag();

      // Both progressView and progressBar are shown because handleError later hides only the bar,
      // leaving progressView in place.
      progressView.setVisibility(View.VISIBLE);
       progressBar.setVisibility(View.VISIBLE);
      averageScoreText.setVisibility(View.GONE);
      averageText.setVisibility(View.GONE);
      gameHistoryList.setVisibility(View.GONE);
   }

   @Override
   public final void clearLoadingFlag()
   {
      super.clearLoadingFlag();

      averageScoreText.setVisibility(View.VISIBLE);
      averageText.setVisibility(View.VISIBLE);
      gameHistoryList.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.GONE);

      // Before any response has been parsed, updateSections(null) builds empty sections so the
      // adapter always has groups to show.
      if (sections == null)
      {
         updateSections(null);
      }

      // The adapter is built once and keeps the sections reference; later rebuilds of sections
      // reach it through notifyDataSetChanged.
      if (adapter == null)
      {
         adapter = new GameHistoryAdapter(this, getResourceResolver(), getResourceResolver().getLayoutId("lanravo_i10_list_header_game_history"), getResourceResolver().getLayoutId("lanravo_i10_list_item_game_history"), sections, isCurrentUser());
      }

      // After a configuration change findViews fetches a new list view with no adapter, so the
      // existing adapter is attached again here.
      if (gameHistoryList.getAdapter() == null)
      {
         gameHistoryList.setAdapter(adapter);
      }

      adapter.notifyDataSetChanged();

      gameHistoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
      {
         public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
         {
            // Looks up the tapped game by group and child position and opens its results by
            // tournament id.
            TournamentSummary tournamentSummary = adapter.getChildEntry(groupPosition, childPosition);
            Intent intent = new Intent(GameHistoryActivity.this, TournamentResultsActivity.class);
            intent.putExtra("tournamentId", tournamentSummary.tournamentId);
            intent.putExtra("normalBack", true);
            startActivity(intent);
            return true;
         }
      });

      // make sure all groups are expanded
      gameHistoryList.expandGroup(0);
      gameHistoryList.expandGroup(1);

      if (isCurrentUser())
      {
         // Group 2 exists only for the current user, who gets the extra new section; other users
         // have two groups.
         gameHistoryList.expandGroup(2);
      }

      averageScoreText.setText(NumberFormatter.format(averageScore));
   }

   @Override
   public final void handleError(int status, String message, boolean checkReason)
   {
      super.handleError(status, message, checkReason);
      progressBar.setVisibility(View.GONE);
   }

   @Override
   protected final void startLoading()
   {
      super.startLoading();

      // The full loading state, which hides the list, is used only before the first response;
      // later loads, such as on each onStart2, keep the current list visible behind the progress
      // indicator.
      boolean showDialog = !loaded;

      viewHelper.showProgress();
      if (showDialog)
      {
         setLoadingFlag();
      }

      // start the network task
      Map<String, Object> args = new HashMap<String, Object>();
      args.put("username", username);
      args.put("format", "json");

      // onResult and onResponse parse the reply the same way; only onResponse marks the screen
      // loaded, hides progress and reports an unsuccessful response.
      requestId = taskManager.sendRequest(NetworkTaskManager.RequestType.USER_GAME_HISTORY, new NetworkTasks.NetworkCallback()
      {
         public void onResult(ServerResponse response)
         {
            if (response.success)
            {
               // parse the response, then load it
               JSONObject result = (JSONObject) response.result;
               if (result != null)
               {
                  averageScore = Analytics.getDouble(result, "averageScore", 0d);

                  JSONArray tournamentArray = Analytics.getJSONArray(result, "gameHistory");
                  List<TournamentSummary> games = new ArrayList<TournamentSummary>();
                  for (int i = 0; i < tournamentArray.length(); i++)
                  {
                     JSONObject tournament = Analytics.getJSONObjectAt(tournamentArray, i);
                     games.add(new TournamentSummary(tournament));
                  }
                  // Games are sorted by DATE_CREATED_ORDER before being split, so each section
                  // keeps that order.
                  Collections.sort(games, TournamentSummary.DATE_CREATED_ORDER);

                  updateSections(games);
                  clearLoadingFlag();
               }
            }
         }

         // A failed request hides progress and passes checkReason as true, unlike the
         // unsuccessful-response path in onResponse.
         public void onFailure(int status, String message)
         {
            getViewHelper().hideProgress();
            handleError(status, message, true);
         }

         public void onResponse(int statusCode, ServerResponse response)
         {
            // Set before parsing, so the screen counts as loaded even when the response is
            // unsuccessful or has no result.
            loaded = true;
            getViewHelper().hideProgress();

            if (response.success)
            {
               // parse the response, then load it
               JSONObject result = (JSONObject) response.result;
               if (result != null)
               {
                  averageScore = Analytics.getDouble(result, "averageScore", 0d);

                  JSONArray tournamentArray = Analytics.getJSONArray(result, "gameHistory");
                  List<TournamentSummary> games = new ArrayList<TournamentSummary>();
                  for (int i = 0; i < tournamentArray.length(); i++)
                  {
                     JSONObject tournament = Analytics.getJSONObjectAt(tournamentArray, i);
                     games.add(new TournamentSummary(tournament));
                  }
                  Collections.sort(games, TournamentSummary.DATE_CREATED_ORDER);

                  updateSections(games);
                  clearLoadingFlag();
               }
            }
            else
            {
               handleError(response.status, response.message, false);
            }
         }
      }, args);
   }

   // PRIVATE METHODS

   private void findViews()
   {
      findViewByName("lanravoGameHistoryHeaderAvatar");
      playerText = (TextView) findViewByName("lanravoGameHistoryHeaderPlayerText");
      averageText = (TextView) findViewByName("lanravoGameHistoryHeaderAverageText");
      averageScoreText = (TextView) findViewByName("lanravoGameHistoryHeaderAverageScore");
      gameHistoryList = (ExpandableListView) findViewByName("lanravoGameHistoryExpandableListView");
      progressView = findViewByName("lanravoProgressView");
      progressBar = (ProgressBar) findViewByName("lanravoProgressBar");
   }

   private void updateHeader()
   {
      if (playerText != null)
      {
         // The username is upper-cased with Locale.US, so case mapping does not depend on the
         // device language.
         playerText.setText(getString(getResourceResolver().getStringId("lanravo_game_history_title"), username.toUpperCase(Locale.US)));
      }

      // After a configuration change with data already loaded, this redraws the list in the new
      // views; before the first response, startLoading's callbacks do it.
      if (loaded)
      {
         clearLoadingFlag();
      }
   }

   private void updateSections(List<TournamentSummary> newGames)
   {
      // games is created lazily; when newGames equals it, sections are left unchanged.
      if (games == null)
      {
         games = new ArrayList<TournamentSummary>();
      }

      // A null newGames never equals the list, so a null call always builds empty sections.
      if (!games.equals(newGames))
      {
         if (sections == null)
         {
            sections = new ArrayList<GameHistoryAdapter.GameHistorySection>();
         }

         sections.clear();

         List<TournamentSummary> newTournaments = new ArrayList<TournamentSummary>();
         List<TournamentSummary> pendingTournaments = new ArrayList<TournamentSummary>();
         List<TournamentSummary> pastTournaments = new ArrayList<TournamentSummary>();

         if (newGames != null)
         {
             for (TournamentSummary game : newGames)
             {
                 // Games in state 3 or 4 go to new or past; every other state goes to pending.
                 if (game.tournamentState == 3 ||
                         game.tournamentState == 4)
                 {
                     // Example: with lastSeenDate at 10:00, a state 3 game updated at 11:00 goes
                     // to new for the current user and moves newestGameDate to 11:00. Once
                     // onDestroy2 saves that, the next visit places the game in past. Other users'
                     // finished games always go to past.
                     if (isCurrentUser() && lastSeenDate.before(game.lastUpdated))
                     {
                         newTournaments.add(game);
                     }
                     else
                     {
                         pastTournaments.add(game);
                     }

                     // always update the newest date, even for past tournaments
                     if (newestGameDate.before(game.lastUpdated))
                     {
                         newestGameDate = game.lastUpdated;
                     }
                 }
                 else
                 {
                     pendingTournaments.add(game);
                 }
             }
         }

         // Section order must match the groups expanded in clearLoadingFlag: indexes 0 and 1
         // always, index 2 only when the new section is added.
         if (isCurrentUser())
         {
            sections.add(new GameHistoryAdapter.GameHistorySection(getString(getResourceResolver().getStringId("lanravo_game_history_section_new")), newTournaments));
         }
         sections.add(new GameHistoryAdapter.GameHistorySection(getString(getResourceResolver().getStringId("lanravo_game_history_section_pending")), pendingTournaments));
         sections.add(new GameHistoryAdapter.GameHistorySection(getString(getResourceResolver().getStringId("lanravo_game_history_section_past")), pastTournaments));
      }
   }

   private boolean isCurrentUser()
   {
      // Strings are compared exactly, so a username from the intent in a different case counts as
      // another user.
      return getCurrentUser().username.equals(username);
   }
}
