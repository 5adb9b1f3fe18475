/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * builds a session over the video source given to it. The context, encoders and orientation would
 * set up the device encoder, which is not here. */
package net.ixvaza.streaming;

import android.content.Context;

import net.ixvaza.streaming.video.VideoStream;
import net.ixvaza.streaming.video.source.VideoSource;

public class SessionBuilder {

    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static SessionBuilder sInstance;

    private VideoSource mVideoSource;

    public static synchronized SessionBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new SessionBuilder();
        }
        return sInstance;
    }

    public SessionBuilder setContext(Context context) {
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        return this;
    }

    public SessionBuilder setPreviewOrientation(int previewOrientation) {
        return this;
    }

    public SessionBuilder setVideoSource(VideoSource videoSource) {
        mVideoSource = videoSource;
        return this;
    }

    public Session build() {
        return new Session(new VideoStream(mVideoSource));
    }
}
