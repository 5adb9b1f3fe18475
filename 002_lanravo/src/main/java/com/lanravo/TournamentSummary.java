package com.lanravo;

import com.lanravo.android.client.Analytics;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TournamentSummary {

    /**
     * Sorts newest first by comparing the second date against the first; a null dateCreated throws
     * NullPointerException.
     */
    public static Comparator<TournamentSummary> DATE_CREATED_ORDER = new Comparator() {
        public final int compare(Object object1, Object object2) {
            return ((TournamentSummary) object2).dateCreated.compareTo(((TournamentSummary) object1).dateCreated);
        }
    };
    public int tournamentId;
    public String tournamentName;
    public int tournamentState;
    private int status;
    public int position;
    public Date dateCreated;
    public Date lastUpdated;
    public double prizeAmount;
    public int prizePoints;
    public HashMap<String, Object> gameMetrics;

    public TournamentSummary(JSONObject in) {
        this.tournamentId = Analytics.getInt(in, "tournamentId", 0);
        this.tournamentName = Analytics.getString(in, "tournamentName", "??");
        this.tournamentState = Analytics.getInt(in, "tournamentState", 0);
        this.status = Analytics.getInt(in, "status", 0);
        this.position = Analytics.getInt(in, "position", 0);
        this.dateCreated = Analytics.getDate(in, "dateCreated", null);
        this.lastUpdated = Analytics.getDate(in, "lastUpdated", null);
        this.prizeAmount = Analytics.getDouble(in, "prizeAmount", 0);
        this.prizePoints = Analytics.getInt(in, "prizePoints", 0);

        // Always non-null, so callers get an empty map when metrics are absent or fail to parse.
        gameMetrics = new HashMap<String, Object>();
        if (!in.isNull("gameMetrics")) {
            try {
                JSONArray jMetrics = in.getJSONArray("gameMetrics");
                if (jMetrics != null) {
                    for (int i = 0; i < jMetrics.length(); i++) {
                        JSONObject jMetric = jMetrics.getJSONObject(i);
                        String name = Analytics.getString(jMetric, "name", "");
                        String value = Analytics.getString(jMetric, "value", "");
                        // Values are stored as strings; a repeated name keeps the last value.
                        gameMetrics.put(name, value);
                    }
                }
            } catch (JSONException jsoe) {
                Analytics.logException(AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget), jsoe);
                jsoe.printStackTrace();
                Analytics.logDebug("LANRAVO", in.toString());
            }
        }


    }

    public enum TournamentStatus {
        UNKNOWN("Unknown"), COMPLETE("Complete"), STARTED("Started"), ABORTED("Aborted"), WAITING("Waiting"), CANCELED("Canceled");

        TournamentStatus(String theLabel) {
            this.label = theLabel;
        }

        private String label;

        @Override
        public final String toString() {
            return this.label;
        }
    }

    ;

    /**
     * Status 0 or 1 means started and 2 aborted, whatever the tournament state.
     */
    public final TournamentStatus getStatus() {
        TournamentStatus ts = TournamentStatus.UNKNOWN;
        switch (this.status) {
            case 0:
            case 1:
                ts = TournamentStatus.STARTED;
                break;
            case 2:
                ts = TournamentStatus.ABORTED;
                break;
            default:
                // For other statuses, tournament state 3 or 4 wins over status; otherwise status 3
                // or 4 means waiting, anything else unknown.
                if (this.tournamentState == 3) {
                    ts = TournamentStatus.COMPLETE;
                    break;
                } else if (this.tournamentState == 4) {
                    ts = TournamentStatus.CANCELED;
                } else if (this.status == 3 || this.status == 4) {
                    ts = TournamentStatus.WAITING;
                    break;
                }
                break;
        }
        return ts;
    }
}
