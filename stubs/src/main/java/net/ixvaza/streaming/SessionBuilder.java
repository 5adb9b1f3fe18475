/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * builds a session from the settings given to it. */
package net.ixvaza.streaming;

import android.content.Context;

import net.ixvaza.streaming.video.VideoStream;
import net.ixvaza.streaming.video.source.VideoSource;

public class SessionBuilder {

    public static final int AUDIO_NONE = 0;
    public static final int VIDEO_H264 = 1;

    private static SessionBuilder sInstance;

    private Context mContext;
    private int mAudioEncoder = AUDIO_NONE;
    private int mVideoEncoder = VIDEO_H264;
    private int mPreviewOrientation;
    private VideoSource mVideoSource;

    public static synchronized SessionBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new SessionBuilder();
        }
        return sInstance;
    }

    public SessionBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        mVideoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setPreviewOrientation(int previewOrientation) {
        mPreviewOrientation = previewOrientation;
        return this;
    }

    public SessionBuilder setVideoSource(VideoSource videoSource) {
        mVideoSource = videoSource;
        return this;
    }

    public Session build() {
        // The context, encoders and orientation would set up the device encoder, which is not here.
        return new Session(new VideoStream(mVideoSource));
    }
}
