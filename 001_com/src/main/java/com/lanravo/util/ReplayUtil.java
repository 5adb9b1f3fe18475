/*
 * Streams the screen as H.264 video with no audio over RTSP to the server named in the stored
 * replay settings, with one stream at a time kept in static fields. startReplay runs its checks,
 * then builds a runnable that sizes the video from the display, creates the session and client,
 * and starts streaming. In Unity mode the runnable waits for the activity to resume and then runs
 * on a background handler thread; otherwise it runs at once on the caller's thread. stopReplay
 * ends the stream and clears the static fields, even when stopping fails.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;

import net.ixvaza.streaming.Session;
import net.ixvaza.streaming.SessionBuilder;
import net.ixvaza.streaming.rtsp.RtspClient;
import net.ixvaza.streaming.video.VideoQuality;
import net.ixvaza.streaming.video.source.ProjectionVideoSource;

/**
 The manager for Lanravo replay.
 */
public class ReplayUtil {

    private static final String TAG = "ReplayUtil";
    /**
     * A non-null client marks a running replay; startReplay returns early while it is set, and
     * stopReplay clears it.
     */
    private static RtspClient mClient;
    private static Session mSession;
    private static ProjectionVideoSource mVideoSource;
    /**
     * Created by the first startReplay that passes the checks and kept afterwards; stopReplay does
     * not stop its thread.
     */
    private static Handler mHandler;

    public static void startReplay(final Activity activity, final Match match, Tournament tournament) {
        if (mClient != null) {
            Timber.i("Replay was already started");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Timber.i("OS version does not support streaming");
            return;
        }

        try {
            final LanravoPreferences prefs = LanravoPreferences.instance(activity.getApplicationContext());
            final LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
            final ReplaySettings replaySettings = prefs.getReplaySetting();
            // Returns silently unless settings exist, tournament and match are given, and the
            // match's record flag is exactly TRUE; a null flag counts as off.
            if (replaySettings == null || tournament == null || match == null || !Boolean.TRUE.equals(match.getRecordReplay())) {
                return;
            }

            if (mHandler == null) {
                HandlerThread thread = new HandlerThread("com.lanravo.sdk.replays");
                thread.start();
                mHandler = new Handler(thread.getLooper());
            }

            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                    // The stream path uses this player's id, so a user not in the match ends the
                    // runnable before any stream object is built.
                    final Player player = match.getPlayerByUser(userPreferences.getUser());
                    if (player == null) {
                        Timber.e("Could not find player in tournament");
                        return;
                    }

                    // Screen capture depends on a result code and data stored in LanravoContext
                    // before this runs.
                    mVideoSource = new ProjectionVideoSource(activity, LanravoContext.getReplayResultCode(),
                            LanravoContext.getReplayResultData());

                    VideoQuality videoQuality = new VideoQuality();
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Converts pixels to density-independent units and rounds down to a multiple
                    // of 16: 1920 px at density 3 gives 640, while 2000 px gives 666 and then 656.
                    int height = ((int) (metrics.heightPixels / metrics.density)) / 16 * 16;
                    int width = ((int) (metrics.widthPixels / metrics.density)) / 16 * 16;
                    // In portrait the measured width becomes resX; otherwise width and height
                    // swap.
                    videoQuality.resX = prefs.isPortraitOrientation() ? width : height;
                    videoQuality.resY = prefs.isPortraitOrientation() ? height : width;
                    videoQuality.framerate = replaySettings.getFrameRate();
                    videoQuality.bitrate = replaySettings.getBitRate();

                    mSession = SessionBuilder.getInstance()
                            .setContext(activity.getApplicationContext())
                            .setAudioEncoder(SessionBuilder.AUDIO_NONE)
                            .setVideoEncoder(SessionBuilder.VIDEO_H264)
                            .setPreviewOrientation(1)
                            .setVideoSource(mVideoSource)
                            .build();
                    mSession.getVideoTrack().setVideoQuality(videoQuality);

                    mClient = new RtspClient();
                    mClient.setSession(mSession);
                    mClient.setCredentials(replaySettings.getLogin(), replaySettings.getPassword());
                    // The port is stored as a string; a non-numeric value throws here and the
                    // catch below stops the replay.
                    mClient.setServerAddress(replaySettings.getHost(), Integer.parseInt(replaySettings.getPort()));
                    mClient.setStreamPath("/" + replaySettings.getApplicationName() + "/" + player.getId());
                    // Only the exact string udp selects UDP; any other value, null included, gives
                    // TCP.
                    mClient.setTransportMode("udp".equals(replaySettings.getNetworkProtocol()) ? RtspClient.TRANSPORT_UDP : RtspClient.TRANSPORT_TCP);
                    mClient.startStream();
                    } catch (Exception e) {
                        Timber.e(e, "Could not start replay");
                        stopReplay();
                    }
                }
            };

            final LanravoPreferences preference = LanravoPreferences.instance(activity);

            // In Unity mode the runnable goes to a ReplayMonitor and runs later on mHandler's
            // thread; otherwise it runs now, inside the outer try.
            if(preference.isUnity()){
                new ReplayUtil.ReplayMonitor(activity, runnable);
            }
            else{
                runnable.run();
            }

        } catch (Exception e) {
            Timber.e(e, "Could not start replay");
            stopReplay();
        }
    }

    /**
     * With no client it only clears the fields; the finally clears them even when stopStream
     * throws, so a later startReplay is not blocked.
     */
    public static void stopReplay() {
        try {
            if (mClient != null) {
                mClient.stopStream();
            }
        } catch (Exception e) {
            Timber.e(e, "Could not stop replay");
        } finally {
            mClient = null;
            mSession = null;
            mVideoSource = null;
        }
    }

    /**
     * Registers on construction and unregisters on the first resume of any activity, so the
     * runnable runs only if the first activity to resume is the one it was given.
     */
    private static class ReplayMonitor implements Application.ActivityLifecycleCallbacks {
        private Activity mActivity;
        private Runnable mRunnable;

        public ReplayMonitor(Activity activity, Runnable runnable) {
            mActivity = activity;
            mRunnable = runnable;
            ((Application) mActivity.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "Game activity resumed");
            if (activity == mActivity && mRunnable != null) {
                // A zero delay still moves the work from the main thread, which delivers lifecycle
                // callbacks, onto the replay handler thread.
                ReplayUtil.mHandler.postDelayed(this.mRunnable, 0);
            }
            ((Application) mActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
