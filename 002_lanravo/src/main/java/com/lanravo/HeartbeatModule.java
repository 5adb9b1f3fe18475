/*
 * Sends heartbeat pulses for the current tournament entry while an activity is started.
 * onActivityStarted records the activity, finds the touch recorder module, connects once to the
 * client service for a NetworkTaskManager, and replaces any running pulse thread with a new one.
 * That thread loops: it sleeps, builds a Pulse, then posts it as JSON. Each Pulse holds the stored
 * tournament, the user id from preferences, the buffered touch events, and copies of the score and
 * publisher values in the context. Stopping or finishing the module interrupts the thread, which
 * then exits.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* used to send Heartbeat with given delays */
public final class HeartbeatModule extends GameModule {
    /**
     * Seconds between pulses, chosen in turn by pulseCount modulo 3.
     */
    private static final long[] PULSE_DELAYS = new long[]{5, 10, 15};
    private TouchRecorder touchRecorder;
    /**
     * Set from the service callback and read by the pulse thread, hence volatile.
     */
    private volatile NetworkTaskManager taskManager;
    private Thread pulseThread;

    /**
     * Kept on the module, not the thread, so the delay cycle carries on across thread restarts.
     */
    private int pulseCount;

    final class PulseThread extends Thread {
        private HeartbeatModule owner;

        private PulseThread() {
            super();
            this.owner = HeartbeatModule.this;
        }

        @Override
        public final void run() {

            // The tournament is read once per thread, so a change made after start only shows in a
            // later thread.
            CurrentTournament tournament = (CurrentTournament) Analytics.loadObject(this.owner.getActivity(), "CURRENT_TOURNAMENT");
            while (true) {
                try {
                    // Counting before the sleep means the first pulse after creation waits
                    // PULSE_DELAYS[1], 10 s, then 15 s, 5 s, 10 s and so on.
                    this.owner.pulseCount++;
                    //sleep for defined delay
                    Thread.sleep(HeartbeatModule.PULSE_DELAYS[this.owner.pulseCount % HeartbeatModule.PULSE_DELAYS.length] * 1000);

                    // No task manager yet; keep buffered touches for a later pulse.
                    if (this.owner.taskManager == null) {
                        continue;
                    }

                    //new HB pulse
                    Pulse pulse = new HeartbeatModule.Pulse((byte) 0);

                    //put user and tournament
                    pulse.username = LanravoPreferences.getInstance(this.owner.getActivity()).getString("USER_ID", "");
                    pulse.tournament = tournament;

                    //put touches
                    pulse.touches = new ArrayList();
                    // drainTo moves the events out of the recorder's queue, so each touch goes
                    // into one pulse at most.
                    this.owner.touchRecorder.getEvents().drainTo(pulse.touches);

                    //put current score
                    if (this.owner.context.getDeprecatedData().get("CURRENT_SCORE") != null) {
                        // The map is copied, so later score updates do not change this pulse.
                        pulse.metrics = new HashMap((Map) this.owner.context.getDeprecatedData().get("CURRENT_SCORE"));
                    }

                    //put PDV
                    if (this.owner.context.getDeprecatedData().get("PUBLISHER_DEFINED_VALUES") != null) {
                        pulse.publisherDefinedValues = new HashMap((Map) this.owner.context.getDeprecatedData().get("PUBLISHER_DEFINED_VALUES"));
                    }

                    // Without a tournament or user id the thread ends until the next
                    // onActivityStarted, and the touches drained above are not sent.
                    if (pulse.tournament == null || pulse.username == null || pulse.username.length() == 0) {
                        return;
                    }

                    //send it
                    Map<String, String> postParams = new HashMap();
                    postParams.put("pulse", pulse.toJson().toString());
                    postParams.put("format", "json");
                    this.owner.taskManager.sendRequest(NetworkTaskManager.RequestType.HEARTBEAT, null, postParams);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        PulseThread(byte b) {
            this();
        }
    }

    /**
     * Data for one heartbeat. toString expects touches to be non-null, and toJson expects
     * tournament to be non-null; the loop sets touches and checks tournament before either is
     * used.
     */
    static final class Pulse {
        public Map metrics;
        public Map publisherDefinedValues;
        public List<TouchRecorder.TouchEvent> touches;
        public CurrentTournament tournament;
        public String username;

        private Pulse() {
        }

        Pulse(byte b) {
            this();
        }

        /**
         * For example "Pulse[3 touches, 2 metrics, 0 PDVs]"; a missing map counts as 0.
         */
        @Override
        public final String toString() {
            int i;
            int i2 = 0;
            Object[] objArr = new Object[3];
            objArr[0] = Integer.valueOf(this.touches.size());
            if (this.metrics != null) {
                i = this.metrics.size();
            } else {
                i = 0;
            }
            objArr[1] = Integer.valueOf(i);
            if (this.publisherDefinedValues != null) {
                i2 = this.publisherDefinedValues.size();
            }
            objArr[2] = Integer.valueOf(i2);
            return String.format("Pulse[%d touches, %d metrics, %d PDVs]", objArr);
        }

        /**
         * Null lists and maps are left out. A JSONException returns null instead of throwing.
         */
        public final JSONObject toJson() {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("username", this.username);
                jSONObject.put("tournamentId", this.tournament.tournamentId);
                jSONObject.put("playerId", this.tournament.playerId);
                jSONObject.put("entryId", this.tournament.entryId);
                if (this.touches != null) {
                    jSONObject.put("touches", new JSONArray(this.touches));
                }
                if (this.metrics != null) {
                    jSONObject.put("metrics", new JSONObject(this.metrics));
                }
                if (this.publisherDefinedValues != null) {
                    jSONObject.put("publisherDefinedValues", new JSONObject(this.publisherDefinedValues));
                }
                return jSONObject;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public HeartbeatModule(LanravoContext lanravoContext) {
        super(lanravoContext);
    }

    @Override
    public final void onActivityStarted(Activity activity, String entryId) {
        super.onActivityStarted(activity, entryId);
        // Fetched again from the context's module registry on each start.
        this.touchRecorder = (TouchRecorder) this.context.getAntiCheatModules().getModule("TOUCH_MODULE");
        // The manager is requested only once and kept for later starts.
        if (this.taskManager == null) {
            LanravoClientService.connect(getActivity(), new LanravoClientService.ClientCallback() {
                public final void onServiceReady(LanravoContext context, NetworkTaskManager manager) {
                    taskManager = manager;
                }
            });
        }

        // The old loop ends at its next sleep, so only the new thread goes on pulsing.
        if (this.pulseThread != null && this.pulseThread.isAlive()) {
            this.pulseThread.interrupt();
        }

        this.pulseThread = new PulseThread((byte) 0);
        // Priority 1 equals Thread.MIN_PRIORITY.
        this.pulseThread.setPriority(1);
        this.pulseThread.start();
    }

    @Override
    public final void onActivityStopped(Activity activity, String entryId) {
        super.onActivityStopped(activity, entryId);
        // The thread is not restarted until the next onActivityStarted.
        if (this.pulseThread != null && this.pulseThread.isAlive()) {
            this.pulseThread.interrupt();
        }
    }

    @Override
    public final void onFinish() {
        // Unlike GameModule.onFinish, this does not call super, so activityRef stays set.
        this.active = false;
        if (this.pulseThread != null && this.pulseThread.isAlive()) {
            this.pulseThread.interrupt();
        }
    }

    /**
     * Always true, so finishModules calls onFinish on this module.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }
}
