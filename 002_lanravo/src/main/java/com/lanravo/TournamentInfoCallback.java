/*
 * Turns a tournament-list response into app state. It refills the caller's tournament list in
 * place, saves or clears the stored LanravoUser, copies flags into the session's data map, and
 * then hands the same list to the success callback. onResponse also stores profile stats and the
 * deposit flag, and it reports unsuccessful responses to the error callback; onResult handles only
 * successful responses. Because the list is cleared and refilled rather than replaced, anything
 * else holding that list sees the new tournaments.
 */
package com.lanravo;

import android.os.Handler;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.LanravoBaseActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TournamentInfoCallback implements NetworkTasks.NetworkCallback
{

    private LanravoBaseActivity activity;
    /**
     * A raw List owned by the caller. It is cleared and filled here, so it must be mutable.
     */
    private List tournaments;
    private Handler.Callback errorCallback;
    private Handler.Callback successCallback;
    private LanravoContext session;

    public TournamentInfoCallback(LanravoBaseActivity activity,
                                  List tournaments, LanravoContext session,
                                  Handler.Callback successCallback, Handler.Callback failCallback)
    {
        this.activity = activity;
        this.tournaments = tournaments;
        this.session = session;
        this.successCallback = successCallback;
        this.errorCallback = failCallback;
    }

    public void onResponse(int statusCode, ServerResponse response)
    {
        final LanravoBaseActivity activity = this.activity;

        if (response.success)
        {
            JSONObject meta = (JSONObject) response.result;
            // A successful response with no result object triggers neither callback.
            if (meta != null)
            {
                // Refresh the list of tournaments
                JSONArray items = Analytics.getJSONArray(meta,
                        "tournamentList");
                // Existing entries are dropped, so the list ends up holding exactly this
                // response's tournaments in the response's order.
                if (tournaments != null)
                {
                    tournaments.clear();
                }

                for (int i = 0; i < items.length(); i++)
                {
                    tournaments.add(new Tournament(Analytics
                            .getJSONObjectAt(items, i)));
                }

                // Refresh the current user
                JSONObject userData = Analytics.getJSONObject(meta,
                        "user");
                // When the response has no user, every saved LanravoUser is deleted, so no earlier
                // user stays stored.
                if (userData != null)
                {
                    LanravoUser currentUser = new LanravoUser(userData);
                    currentUser.save(activity);
                } else
                {
                    // delete all saved users if there is no current user
                    Analytics.deleteObjectsByClass(activity,
                            LanravoUser.class);
                }

                // Refresh the profile stats
                JSONObject profile = Analytics.getJSONObject(meta,
                        "profile");
                // Profile values are stored in the session's data map under keys such as
                // "profileWins". When the profile is absent, the earlier values stay in place.
                if (profile != null)
                {
                    PlayerStats stats = new PlayerStats(profile);

                    // Store profile values in session
                    session.getDeprecatedData().put("profileWins", stats.wins);
                    session.getDeprecatedData()
                            .put("profilePlayed", stats.totalPlayed);
                    session.getDeprecatedData()
                            .put("profileWinRatio", stats.winRatio);
                    session.getDeprecatedData().put("profileDateJoined",
                            stats.dateJoined);
                }

                // Because of the presence checks, a response without depositMade or cashEnabled
                // keeps whatever was stored before. Only a present key, read with false as its
                // default, overwrites the stored value.
                if (meta.has("depositMade"))
                {
                    boolean depositMade = Analytics.getBoolean(meta,
                            "depositMade", false);
                    session.getDeprecatedData().put("depositMade", depositMade);
                }

                if (meta.has("cashEnabled"))
                {
                    boolean cashEnabled = Analytics.getBoolean(meta,
                            "cashEnabled", false);
                    session.getDeprecatedData().put("CASH_ENABLED", cashEnabled);
                }

                // Hand the refreshed list of tournaments to the success callback
                Analytics.sendResult(successCallback, tournaments, false);
            }
        } else
        {
            // A refused response passes its own status and message on, with the last argument
            // false; onFailure below passes true.
            Analytics.sendResultMessage(errorCallback,
                    response.status, response.message, false);
        }
    }

    public void onFailure(int responseCode, String message)
    {
        // The transport response code and message go straight to the error callback.
        Analytics.sendResultMessage(errorCallback,
                responseCode, message, true);
    }

    @Override
    public void onResult(ServerResponse response)
    {
        // Does the same refresh as onResponse, but without profile stats or depositMade, and it
        // sends the list with the last argument true. An unsuccessful response is dropped with no
        // callback.
        final LanravoBaseActivity activity = this.activity;
        if (response.success)
        {
            JSONObject meta = (JSONObject) response.result;
            if (meta != null)
            {
                // Refresh the list of tournaments
                JSONArray items = Analytics.getJSONArray(meta,
                        "tournamentList");
                if (tournaments != null)
                {
                    tournaments.clear();
                }

                for (int i = 0; i < items.length(); i++)
                {
                    tournaments.add(new Tournament(Analytics
                            .getJSONObjectAt(items, i)));
                }

                // Refresh the current user
                JSONObject userData = Analytics.getJSONObject(meta,
                        "user");
                if (userData != null)
                {
                    LanravoUser currentUser = new LanravoUser(userData);
                    currentUser.save(activity);
                } else
                {
                    // delete all saved users if there is no current user
                    Analytics.deleteObjectsByClass(activity,
                            LanravoUser.class);
                }

                if (meta.has("cashEnabled"))
                {
                    boolean cashEnabled = Analytics.getBoolean(meta,
                            "cashEnabled", false);
                    session.getDeprecatedData().put("CASH_ENABLED", cashEnabled);
                }

                // Hand the refreshed list of tournaments to the success callback
                Analytics.sendResult(successCallback, tournaments, true);
            }
        }
    }
}
