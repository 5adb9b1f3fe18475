/*
 * Reads matches and player results from the local database and submits finished or aborted scores
 * through the user API. The constructor fetches the shared ApiClient, so each new MatchManager
 * also runs its auth check and header refresh. Score submission builds a transaction id from the
 * match, player, score and state. A successful submission goes to the home activity; a failed one,
 * or one with no player, posts a MatchEvent on the shared bus.
 */
package com.lanravo.api;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

import com.lanravo.activity.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.model.events.MatchEvent;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Bus;

import io.vokal.soong.CursorObjectIterator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchManager {
    public static final Bus EVENTS = new Bus();
    private ApiClient mClient;
    private LanravoDBHelper mDb;
    private LanravoPreferences mPrefs;

    public MatchManager(Context aContext) {
        mClient = ApiClient.getInstance(aContext);
        mDb = LanravoDBHelper.getInstance(aContext);
        mPrefs = LanravoPreferences.instance(aContext);
    }

    /**
     * Returns a map keyed by match id. Rows whose seen is anything but 'true', including NULL,
     * count as new, and a later row with the same id replaces an earlier one.
     */
    public Map<String, Match> getNewMatches(String category){
        CursorObjectIterator matchIterator = mDb.query(Match.class)
                .where("category = ?", category)
                .and("seen <> 'true' OR seen is NULL")
                .iterable();

        Map<String, Match> newMatches = new ArrayMap<String, Match>();
        Match thisMatch;
        while (matchIterator.hasNext()) {
            thisMatch = (Match) matchIterator.next();
            newMatches.put(thisMatch.getId(), thisMatch);
        }

        // A failure to close the cursor is only logged, and the collected matches are still
        // returned.
        try {
            matchIterator.close();
        } catch (Exception e) {
            Timber.e("Error closing cursors");
        }
        return newMatches;
    }

    /**
     * Turns a comma-separated list into bound parameters. For example, "'a1', 'b2'" becomes ids a1
     * and b2 and the query matchRemoteId IN (?,?). Quotes are stripped only when a value both
     * starts and ends with one, and an empty string gives a single empty id.
     */
    public List<Player> getMyResults(String idList){
        String[] ids = idList.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1);
            }
            ids[i] = id;
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return mDb.query(Player.class)
                .where("matchRemoteId IN ("+placeholders+")", ids)
                .list();
    }

    public void markAsSeen(List<Match> matchesToMarkSeen) {

    }

    public void fetchSummary(User aUser, Context context, FragmentManager fragmentManager) {

    }

    /**
     * Sends state ABORTED with no score, so the transaction id carries ABORT in the score slot.
     */
    public void abort(User user, Match match) {
        final UserApi.MatchPatch data = new UserApi.MatchPatch();
        data.state = "ABORTED";
        submit(user, match, data);
    }

    public void submit(User user, Match match, BigDecimal score) {
        final UserApi.MatchPatch data = new UserApi.MatchPatch();
        data.state = "FINISHED";
        data.score = score;
        submit(user, match, data);
    }

    private void submit(User user, Match match, final UserApi.MatchPatch data) {
        final Player player = match != null ? match.getPlayerByUser(user) : null;
        if ( player != null ) {
            String formattedScore;
            if ( data.score == null ) { formattedScore = "ABORT"; }
            else { formattedScore = data.score.toString(); }
            // Identical submissions produce the same id; for example, match m1, player p2 and
            // score 10.5 give SUBMIT-m1-p2-10.5-FINISHED.
            String transactionId = "SUBMIT-" + match.getId() + "-" + player.getId() + "-" + formattedScore + "-" + data.state;
            mClient.user().updateScore(user.getId(), match.getId(), player.getId(), transactionId, data, new Callback<HashMap>() {
                @Override
                public void success(HashMap match, Response response) {
                    // Adds the submitted score to the response map before handing it to the home
                    // activity; aborts put null there.
                    match.put("lastScoreString", data.score);
                    HomeActivity.getHomeActivity().matchSubmitted(match);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed submission only posts a MatchEvent and shows no dialog.
                    SingletonBus.INSTANCE.post(new MatchEvent());
                }
            });
        }
        else {
            // When there is no match (a score reported again after the match ended) or the user is
            // not a player in it, nothing is sent and a match event is still posted so listeners
            // are not left waiting.
            SingletonBus.INSTANCE.post(new MatchEvent());
        }
    }
}
