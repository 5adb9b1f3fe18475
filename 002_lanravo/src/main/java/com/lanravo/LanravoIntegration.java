/*
 * Tracks which integration calls a game has made and checks them in an audit report. The public
 * Flags and Metric fields start false and null and are only read here. Audit, created through an
 * instance, reads that instance's fields, counts errors and warnings, and logs one summary.
 * initialize reads the environment from the config of a LanravoContext; in PROD it sets
 * production, which silences logDebug, logError and the audit log.
 */
package com.lanravo;

import android.content.Context;
import android.util.Log;

public final class LanravoIntegration {

    /**
     * Its private constructor limits creation to LanravoIntegration itself; each audit run reads
     * these flags.
     */
    public static final class Flags {
        public boolean initCalled = false;
        public boolean gcmRegistered = false;
        public boolean gcmRegisteredSet = false;
        public boolean getRandomCalled = false;
        public boolean randomCalled = false;
        public boolean startLanravoActivityCalled = false;
        public boolean reportFinalScoreCalled = false;
        public boolean abortGameCalled = false;
        public boolean onResumeCalled = false;
        public boolean onPauseCalled = false;

        private Flags() {}
    }

    public static final class Metric {
        /**
         * An audit reports an error while this is still null.
         */
        public String scoreMetric;

        private Metric() {}
    }

    public Flags integrationFlags = new Flags();
    public Metric metrics = new Metric();
    /**
     * Only initialize sets this to true, in the PROD environment, and nothing resets it; while it
     * is true, all logging in this class is skipped.
     */
    public boolean production = false;
    /**
     * Guards initialize so the environment is read at most once per instance.
     */
    private boolean initialized = false;

    public final void logDebug(String logStr) {
        if (!production) {
            Log.d("Lanravo Integration", logStr);
        }
    }

    public final void logError(String errorStr) {
        if (!production) {
            Log.e("Lanravo Integration", errorStr);
        }
    }

    public void initialize(Context context) {
        // Later calls do nothing, even with another context, so production keeps the result of the
        // first call.
        if (!initialized) {
            LanravoContext gameContext = new LanravoContext(context);
            LanravoConfig.Environment environment = gameContext.getConfig().getEnvironment();
            if (environment == LanravoConfig.Environment.PROD) {
                production = true;
            }
            initialized = true;
        }
    }

    /**
     * An inner class, so each audit reads the flags and metrics of the LanravoIntegration instance
     * that created it.
     */
    public final class Audit {
        /**
         * Set at construction to the enclosing instance, whose flags and metrics every audit run
         * reads.
         */
        private LanravoIntegration owner;
        private int errorCount;
        private int warningCount;
        private StringBuilder log;

        private Audit() {
            owner = LanravoIntegration.this;
            errorCount = 0;
            warningCount = 0;
            log = new StringBuilder();
        }

        /**
         * Public way to create an audit: the byte argument is ignored, and the private constructor
         * binds owner to the enclosing instance.
         */
        public Audit(byte unused) {
            this();
        }

        private void addError(String errorStr) {
            this.log.append("    ERROR: " + errorStr + "\n");
            this.errorCount++;
        }

        /**
         * Counts and log are reset first, so one Audit can be run again and reports only the
         * current state of owner. Each required call that is missing adds an error. GCM
         * registration is checked both ways: neither call gives a warning, both give an error, and
         * exactly one gives nothing.
         */
        public static void audit(Audit audit) {
            audit.errorCount = 0;
            audit.warningCount = 0;
            audit.log = new StringBuilder();
            audit.log.append("\n----------------------------------------\n");
            audit.log.append("Lanravo Integration Audit: \n");

            if (!audit.owner.integrationFlags.initCalled) {
                audit.addError("init() not called");
            }
            if (!audit.owner.integrationFlags.startLanravoActivityCalled) {
                audit.addError("startLanravoActivity() not called");
            }
            if (!audit.owner.integrationFlags.reportFinalScoreCalled
                    && !audit.owner.integrationFlags.abortGameCalled) {
                audit.addError("neither reportFinalScore() nor abortGame() called");
            }
            if (audit.owner.metrics.scoreMetric == null) {
                audit.addError("\"score\" metric was null");
            }
            if (!audit.owner.integrationFlags.gcmRegistered
                    && !audit.owner.integrationFlags.gcmRegisteredSet) {
                audit.addWarning("neither registerGCM() nor setGCMRegistered() called");
            }
            if (audit.owner.integrationFlags.gcmRegistered
                    && audit.owner.integrationFlags.gcmRegisteredSet) {
                audit.addError("both registerGCM() and setGCMRegistered() called");
            }
            if (!audit.owner.integrationFlags.onResumeCalled) {
                audit.addError("onResume() not called");
            }
            if (!audit.owner.integrationFlags.onPauseCalled) {
                audit.addError("onPause() not called");
            }

            // Warnings never fail the audit: if only the GCM warning is raised, the report reads
            // PASSED with 0 errors and 1 warnings.
            if (audit.errorCount > 0) {
                audit.log.append("\nLanravo Integration Audit FAILED with " + audit.errorCount
                        + " errors and " + audit.warningCount + " warnings.");
            } else {
                audit.log.append("\nLanravo Integration Audit PASSED with " + audit.errorCount
                        + " errors and " + audit.warningCount + " warnings.");
            }

            audit.log.append("\n----------------------------------------\n");
            // The report is built even in production but logged only outside it.
            if (!audit.owner.production) {
                Log.i("Lanravo Integration", audit.log.toString());
            }
        }

        private void addWarning(String errorStr) {
            this.log.append("    Warning: " + errorStr + "\n");
            this.warningCount++;
        }
    }
}
