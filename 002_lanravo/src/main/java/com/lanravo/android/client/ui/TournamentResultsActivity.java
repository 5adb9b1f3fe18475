/*
 * Shows a tournament's final standings in a list and refreshes them from a TOURNAMENT_STATUS
 * request, both on every resume and whenever a results broadcast for the same tournament arrives.
 * onCreate2 seeds the tournament and players from intent extras and wires up the adapter and the
 * receiver; onResume2 registers the receiver and starts loading, and onPause2 unregisters it. Each
 * successful response reads the prompt flags, may launch a username or deposit prompt, and
 * replaces the tournament and the shared players list. clearLoadingFlag then pads and sorts the
 * list, finds the user's entry by entryId and may open a congrats screen once per tournament id.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.NetworkTasks;
import com.lanravo.AnalyticsRegistry;
import com.lanravo.ErrorCategory;
import com.lanravo.GcmHelper;
import com.lanravo.LeaderboardEntry;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoUser;
import com.lanravo.Tournament;
import com.lanravo.TournamentResultsAdapter;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class TournamentResultsActivity extends LanravoBaseActivity {

    /**
     * Static, so it outlives this activity instance. It holds the id of the tournament whose
     * congrats screen was last opened, so later results screens for that id within the same
     * process skip it.
     */
    private static Integer lastShownTournamentId = null;

    private View progressView;
    private View progressBar;
    private View loadedView;

    private Tournament tournament;
    private int tournamentId;
    /**
     * The adapter is built with this same list object. Responses clear and refill it in place, so
     * notifyDataSetChanged shows the new rows without a new adapter.
     */
    private List<LeaderboardEntry> players = new ArrayList<>();

    /**
     * True while loaded results may be drawn. showPendingPrompt clears it.
     */
    private boolean loadPending;
    private BroadcastReceiver resultsReceiver;

    private ListView listView;
    private TournamentResultsAdapter adapter;
    private TextView tournamentNameView;

    // values from intent
    private boolean normalBack;

    /**
     * Position of the current user's row in the sorted list, used to scroll to it. It stays at its
     * previous value, initially 0, when no entry matches.
     */
    private int userIndex;
    /**
     * Identifies the current user's entry among the players. 0, the default when the extra is
     * absent, skips the search entirely.
     */
    private int entryId;
    /**
     * Records whether resultsReceiver is currently registered, so onPause2 can tell whether to
     * unregister it.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * Boxed, so null means no response has been read yet. isDataLoaded waits until
     * promptForUsernameChange is non-null.
     */
    private Boolean promptForUsernameChange;
    private Boolean promptForDepositOffer;
    private Boolean promptShown;

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_tournament_results"));

        // A parcelled tournament takes precedence. Otherwise only the id comes from
        // "tournamentId", defaulting to -1, and tournament stays null until a response arrives.
        tournament = getIntent().getParcelableExtra("tournament");
        if (tournament != null) {
            tournamentId = tournament.id;
        } else {
            tournamentId = getIntent().getIntExtra("tournamentId", -1);
        }

        //tournament players
        if (getIntent().getParcelableArrayListExtra("players") != null) {
            // Players passed in the intent show at once. The first response that carries
            // playerMetrics clears and replaces them.
            ArrayList<LeaderboardEntry> leaderboard = getIntent().getParcelableArrayListExtra("players");
            players.addAll(leaderboard);
        }

        normalBack = getIntent().getBooleanExtra("normalBack", false);
        entryId = getIntent().getIntExtra("entryId", 0);
        promptShown = false;

        loadPending = true;

        progressView = findViewByName("lanravoProgressView");
        progressBar = findViewByName("lanravoProgressBar");
        loadedView = findViewByName("lanravoLoadedView");
        findViewByName("lanravoPlayAgainButton");
        listView = (ListView) findViewByName("lanravoListView");
        tournamentNameView = (TextView) findViewByName("lanravoTournamentName");

        // The adapter gets the same players list that responses later refill.
        if (adapter == null) {
            adapter = new TournamentResultsAdapter(this, getResourceResolver(), getResourceResolver().getLayoutId("lanravo_i4_list_item_tournament_result"), tournament, players);
        }
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the profile for that row's username.
                LeaderboardEntry entry = adapter.getItemAt(position);
                Intent intent = new Intent(TournamentResultsActivity.this, ProfileActivity.class);
                intent.putExtra("username", entry.username);
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Avatars are turned off only while the list flings, and back on when it is idle
                // or touch-scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    adapter.setAvatarsEnabled(false);
                } else {
                    adapter.setAvatarsEnabled(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        resultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id arrives as a string. Null or empty maps to 0, and a non-numeric value
                // throws inside the try and is ignored. For example, "42" reloads only when this
                // screen shows tournament 42.
                String tournamentIdString = intent.getStringExtra("tournamentId");
                try {
                    int tournamentId = tournamentIdString != null && tournamentIdString.length() > 0 ? Integer.valueOf(tournamentIdString) : 0;
                    if (TournamentResultsActivity.this.tournamentId == tournamentId) {
                        startLoading();
                        // result received
                        setResultCode(Activity.RESULT_CANCELED);
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        };

    }

    /**
     * Reads the "promptForDepositOffer" and "promptForUsernameChange" values from
     * the given obj and stores them for later use.
     */
    public final void readPromptFlags(JSONObject obj) {
        // A missing key defaults to false, so after one object response both flags are non-null.
        promptForDepositOffer = Analytics.getBoolean(obj, "promptForDepositOffer", false);
        promptForUsernameChange = Analytics.getBoolean(obj, "promptForUsernameChange", false);
    }

    public final void showPendingPrompt() {
        // The username prompt wins over the deposit offer, and at most one is launched. Clearing
        // loadPending keeps clearLoadingFlag from drawing results behind the prompt. Both flags
        // must already have been read, because unboxing a null Boolean here would throw.
        if (promptForUsernameChange) {
            loadPending = false;
            promptShown = true;
            startActivity(new Intent(this, UpdateUsernamePromptActivity.class));
        } else if (promptForDepositOffer) {
            loadPending = false;
            promptShown = true;
            startActivity(new Intent(this, DepositOfferPromptActivity.class));
        }
    }

    @Override
    public final void onStart2() {
        super.onStart2();
        Intent intent = getIntent();
        boolean tappedOnNotification = intent.getBooleanExtra("intentFromNotificationService", false);
        // Only a launch from a notification tap clears the stored notification state through
        // GcmHelper.
        if (tappedOnNotification) {
            GcmHelper.clearNotificationState(this, 100);
        }
    }

    @Override
    public final void onResume2() {
        super.onResume2();

        // Register the broadcast receiver to listen for status updates.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravo.android.client.broadcast.TOURNAMENT_RESULTS");
        // A high priority puts this receiver early in ordered delivery, so it can abort the
        // broadcast before others see it.
        filter.setPriority(1000);
        registerReceiver(resultsReceiver, filter);
        // Set only after registerReceiver returns, so the flag never claims a registration that
        // did not happen.
        receiverRegistered.getAndSet(true);
        // Re-enables drawing after returning from a prompt. Every resume triggers a fresh load.
        loadPending = true;
        startLoading();
    }

    @Override
    public final void onPause2() {
        super.onPause2();
        // compareAndSet unregisters only if onResume2 registered the receiver, and never twice.
        // Calling unregisterReceiver for a receiver that is not registered throws.
        if (receiverRegistered.compareAndSet(true, false)) {
            unregisterReceiver(resultsReceiver);
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // A plain back happens when the intent asked for it or when the screen came from a
        // notification. Otherwise the code goes to TournamentInfoActivity with CLEAR_TOP, which
        // removes activities above an existing instance of it, and then finishes this screen.
        if (normalBack || intent.getBooleanExtra("intentFromNotificationService", false)) {
            super.onBackPressed();
        } else {
            Intent tournamentsIntent = new Intent(TournamentResultsActivity.this, TournamentInfoActivity.class);
            tournamentsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tournamentsIntent);
            finish();
        }
    }

    public void onTournamentsClick(View view) {
        // return to Tournaments tab
        Intent tournamentsIntent = new Intent(TournamentResultsActivity.this, TournamentInfoActivity.class);
        // Unlike onBackPressed, this leaves the screen on the back stack.
        tournamentsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tournamentsIntent);
    }

    public void onPlayAgainClick(View view) {
        // check current user has enough funds?
        if (getCurrentUser() != null && tournament.entryFee > 0 && getCurrentUser().balance < tournament.entryFee) {
            Analytics.createFundsDialog(this).show();
        }
        else if (getCurrentUser() != null && getCurrentUser().pointsBalance < tournament.entryPoints) {
            LanravoDialogActivity.showDialog(this, "lanravo_dialog_funds_title", "lanravo_dialog_fundz_message");
        } else {
            // Synchronous tournaments go straight to sync matchmaking. All others get the
            // play-again dialog.
            if (tournament.synchronous) {
                // trigger sync matchmaking
                Intent intent = new Intent(TournamentResultsActivity.this, TournamentStatusSyncActivity.class);
                intent.putExtra("tournament", tournament);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TournamentResultsActivity.this, PlayAgainDialogActivity.class);
                intent.putExtra("tournament", tournament);
                startActivity(intent);
            }
        }
    }

    public void onSeeDetailsClick(View view) {
        // go to Details section for tournament
        Intent intent = new Intent(TournamentResultsActivity.this, TournamentDetailsActivity.class);
        // The details screen opens with its buttons hidden.
        intent.putExtra("hideButtons", true);
        intent.putExtra("tournament", tournament);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1703 returning RESULT_OK opens DepositActivity. Any other result is
            // ignored.
            case 1703:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startActivity(new Intent(this, DepositActivity.class));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected final boolean isDataLoaded() {
        // promptForUsernameChange becomes non-null only after a response in object form, so a
        // bare-array response alone never counts as loaded.
        return (
                getCurrentUser() != null
                && tournament != null
                && players != null
                && promptForUsernameChange != null
        );
    }

    @Override
    public final void setLoadingFlag() {
        // Shows the progress views and hides the results until clearLoadingFlag swaps them back.
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadedView.setVisibility(View.GONE);
    }

    @Override
    public final void clearLoadingFlag() {
        // loadPending is cleared when a username or deposit prompt is launched, so the results
        // view is not filled and the congrats screen cannot stack over the prompt. onResume2 sets it
        // back to true.
        if (!loadPending)
            return;

        progressView.setVisibility(View.GONE);
        loadedView.setVisibility(View.VISIBLE);

        // The helper's progress indicator is hidden along with the progress view.
        super.viewHelper.hideProgress();

        tournamentNameView.setText(tournament.name);

        if (tournament == null) {
            AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).logError(
                    "NullPointerException", "Tournament was null in displayLoadedView.",
                    this.getClass().getSimpleName(), true);
        }

        // Fill in blanks for remaining tournament positions
        if (!tournament.isUnlimitedEntry()) {
            // Pads the list with empty entries up to maxPlayers so open seats show as rows. For
            // example, maxPlayers 4 with 2 results adds 2 blank rows. Unlimited-entry tournaments
            // are not padded.
            while (players.size() < tournament.maxPlayers) {
                players.add(new LeaderboardEntry());
            }
        }

        // Sorting comes before the search, so userIndex is the row's actual list position.
        Collections.sort(players, LeaderboardEntry.RANK_ORDER);

        // These defaults hold when no entry matches. Rank 0 never opens the congrats screen.
        int rank = 0;
        double prize = 0;
        int prizePoints = 0;
        double score = 0;
        if (entryId > 0) {
            for (int p = 0; p < players.size(); p++) {
                LeaderboardEntry player = players.get(p);
                // The entry's entryId is passed through Integer.valueOf and compared by value with
                // this.entryId. The loop stops at the first match.
                if (player.tournamentPlayer != null &&
                        player.tournamentPlayer.entryId != null &&
                        Integer.valueOf(player.tournamentPlayer.entryId) == entryId) {
                    userIndex = p;
                    rank = player.tournamentPlayer.position;
                    prize = player.tournamentPlayer.prize;
                    prizePoints = player.tournamentPlayer.prizePoints;
                    Double d = null;
                    try {
                        // The score comes from the "score" metric as a string. A missing,
                        // non-string or non-numeric value is caught and leaves the score at 0.
                        d = Double.parseDouble((String) player.metrics.get("score"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    score = d != null ? d : 0;
                    break;
                }
            }
        }

        listView.setVisibility(View.VISIBLE);

        adapter.setTournament(tournament);
        adapter.notifyDataSetChanged();

        // Scrolls to the user's row.
        listView.setSelection(userIndex);

        // If this tournament's congrats screen was already opened earlier in the process, it
        // counts as a shown prompt, so the congrats screen is not opened again.
        if (lastShownTournamentId != null && lastShownTournamentId == tournament.id) {
            promptShown = true;
        }
        // The congrats screen opens only when every player is settled, the tournament is not type
        // one, the current user ranked 1, and no prompt has been shown or is pending. Prompt
        // flags that were never read count as false.
        if (tournament.allPlayersSettled() && tournament.isUnlimitedEntry() == false && rank == 1 && !promptShown && !Boolean.TRUE.equals(promptForUsernameChange) && !Boolean.TRUE.equals(promptForDepositOffer)) {
            // Tournament is settled and current user won
            Intent intent = new Intent(TournamentResultsActivity.this, CongratsModalActivity.class);
            intent.putExtra("tournamentRank", rank);
            intent.putExtra("tournamentScore", score);
            intent.putExtra("tournamentPrize", prize);
            intent.putExtra("tournamentPrizePoints", prizePoints);
            intent.putExtra("tournamentIsCash", tournament.hasCashEntryFee());
            startActivity(intent);
            // Recording the id and setting promptShown together stop later loads for this
            // tournament, in this or a new instance, from reopening it.
            lastShownTournamentId = tournament.id;
            promptShown = true;
        }
    }


    @Override
    public final void handleError(int apiCode, String serverResponse, boolean isException) {
        // Only the progress bar is hidden before the base class handles the error.
        progressBar.setVisibility(View.GONE);
        super.handleError(apiCode, serverResponse, isException);
    }

    @Override
    public final void startLoading() {
        super.startLoading();

        super.viewHelper.showProgress();

        Map<String, Object> parameters = new HashMap<>();
        // The id may be -1 when neither a tournament nor a "tournamentId" extra was supplied.
        parameters.put("id", tournamentId);
        parameters.put("format", "json");

        // onResult and onResponse process a successful result the same way. onResponse also hides
        // progress and reports unsuccessful responses.
        taskManager.sendRequest(NetworkTaskManager.RequestType.TOURNAMENT_STATUS,
                new NetworkTasks.NetworkCallback() {
                    @Override
                    public void onResult(ServerResponse result) {
                        // Unsuccessful results are dropped here without an error.
                        if (!result.success)
                            return;

                        JSONArray playerList;
                        // The response is either an object holding the prompt flags, "user" and
                        // "tournamentList", or a bare array. Only the object form sets the prompt
                        // flags.
                        if (result.result instanceof JSONObject) {
                            JSONObject resultObject = (JSONObject) result.result;
                            readPromptFlags(resultObject);
                            // The prompt check runs before clearLoadingFlag, so if a prompt
                            // launches, this response replaces the data without drawing it.
                            showPendingPrompt();

                            // Current user info is present in the response
                            JSONObject currentUser = Analytics.getJSONObject(resultObject, "user");
                            if (currentUser != null) {
                                // When the response includes the current user, that record is
                                // saved through LanravoUser.save.
                                LanravoUser user = new LanravoUser(currentUser);
                                user.save(TournamentResultsActivity.this);
                            }

                            playerList = Analytics.getJSONArray(resultObject, "tournamentList");
                        } else {
                            playerList = (JSONArray) result.result;
                        }

                        if (playerList != null) {
                            // Only the first element of the list is used, and it replaces the
                            // tournament even when playerMetrics is missing.
                            JSONObject tournamentObject = Analytics.getJSONObjectAt(playerList, 0);
                            tournament = new Tournament(Analytics.getJSONObject(tournamentObject, "tournament"));

                            JSONArray playerMetrics = Analytics.getJSONArray(tournamentObject, "playerMetrics");
                            // The players list is replaced and the view is drawn only when
                            // playerMetrics is present.
                            if (playerMetrics != null) {
                                players.clear();
                                for (int i = 0; i < playerMetrics.length(); i++) {
                                    players.add(new LeaderboardEntry(Analytics.getJSONObjectAt(playerMetrics, i)));
                                }

                                clearLoadingFlag();
                            }
                        }
                    }

                    @Override
                    public void onResponse(int requestCode, ServerResponse result) {
                        // Progress is hidden for every response, whether or not it succeeded.
                        getViewHelper().hideProgress();

                        if (result.success) {
                            JSONArray playerList;
                            // The same parsing as in onResult: flags and prompt first, then the
                            // user record, then the tournament and its players.
                            if (result.result instanceof JSONObject) {
                                JSONObject resultObject = (JSONObject) result.result;
                                readPromptFlags(resultObject);
                                showPendingPrompt();

                                // Current user info is present in the response
                                JSONObject currentUser = Analytics.getJSONObject(resultObject, "user");
                                if (currentUser != null) {
                                    LanravoUser user = new LanravoUser(currentUser);
                                    user.save(TournamentResultsActivity.this);
                                }

                                playerList = Analytics.getJSONArray(resultObject, "tournamentList");
                            } else {
                                playerList = (JSONArray) result.result;
                            }

                            if (playerList != null) {
                                JSONObject tournamentObject = Analytics.getJSONObjectAt(playerList, 0);
                                tournament = new Tournament(Analytics.getJSONObject(tournamentObject, "tournament"));

                                JSONArray playerMetrics = Analytics.getJSONArray(tournamentObject, "playerMetrics");
                                if (playerMetrics != null) {
                                    players.clear();
                                    for (int i = 0; i < playerMetrics.length(); i++) {
                                        players.add(new LeaderboardEntry(Analytics.getJSONObjectAt(playerMetrics, i)));
                                    }

                                    clearLoadingFlag();
                                }
                            }
                            return;
                        }

                        // A response that was received but not successful is reported with its
                        // status and message, and marked as not an exception.
                        handleError(result.status, result.message, false);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        getViewHelper().hideProgress();
                        // A failed request is reported with isException set to true.
                        handleError(errorCode, message, true);
                    }
                },
                parameters);
    }
}
