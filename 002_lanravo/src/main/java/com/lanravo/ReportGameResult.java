package com.lanravo;

import android.content.Context;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportGameResult extends GameEvent {

    private Map metrics;

    private CurrentTournament tournament;

    public WeakReference<Context> context;

    /**
     * The client and taskManager arguments are not stored; the context is weakly held so the event
     * does not keep it alive.
     */
    public ReportGameResult(LanravoContext client, Context activity, NetworkTaskManager taskManager, Map metrics, CurrentTournament tournament) {
        super(null, null, GameEventType.REPORT_GAME);
        this.metrics = metrics;
        this.tournament = tournament;
        this.context = new WeakReference<Context>(activity);
    }

    /**
     * Builds one result entry for this player with gamestatus 3; returns null if any JSON put
     * fails.
     */
    public final JSONObject buildReportJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("tournamentId", tournament.tournamentId);

            JSONArray results = new JSONArray();
            JSONObject result = new JSONObject();
            result.put("playerId", tournament.playerId);
            result.put("entryId", tournament.entryId);
            result.put("gamestatus", 3);

            JSONArray metricsJSONArray = new JSONArray();
            for (Object key : this.metrics.keySet()) {
                JSONObject metric = new JSONObject();
                // Names are lower-cased in Locale.US so that locales like Turkish do not change
                // letters such as "I".
                metric.put("name", key.toString().toLowerCase(Locale.US));
                // A null metric value throws NullPointerException here, which the JSONException
                // handler does not catch.
                metric.put("value", this.metrics.get(key).toString());
                metricsJSONArray.put(metric);
            }
            result.put("metrics", metricsJSONArray);
            results.put(result);
            json.put("results", results);
            return json;
        } catch (JSONException jsoe) {
            Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), jsoe);
            jsoe.printStackTrace();
        }
        return null;
    }
}
