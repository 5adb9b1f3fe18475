/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * a streaming session over one video track. Starting and stopping it runs the video source's start and
 * stop hooks. */
package net.ixvaza.streaming;

import net.ixvaza.streaming.video.VideoStream;
import net.ixvaza.streaming.video.source.VideoSource;

public class Session {

    private final VideoStream mVideoTrack;
    private boolean mStreaming;

    Session(VideoStream videoTrack) {
        mVideoTrack = videoTrack;
    }

    public VideoStream getVideoTrack() {
        return mVideoTrack;
    }

    public synchronized void start() {
        if (mStreaming) {
            return;
        }
        VideoSource source = mVideoTrack == null ? null : mVideoTrack.getVideoSource();
        if (source != null) {
            source.beforeStart();
            source.afterStart();
        }
        mStreaming = true;
    }

    public synchronized void stop() {
        if (!mStreaming) {
            return;
        }
        VideoSource source = mVideoTrack == null ? null : mVideoTrack.getVideoSource();
        if (source != null) {
            source.beforeStop();
            source.afterStop();
        }
        mStreaming = false;
    }
}
