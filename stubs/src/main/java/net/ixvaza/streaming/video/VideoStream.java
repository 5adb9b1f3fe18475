/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * the video track of a session, fed by its video source. */
package net.ixvaza.streaming.video;

import net.ixvaza.streaming.video.source.VideoSource;

public class VideoStream {

    private final VideoSource mVideoSource;
    private VideoQuality mVideoQuality = new VideoQuality();

    public VideoStream(VideoSource videoSource) {
        mVideoSource = videoSource;
        if (videoSource != null) {
            videoSource.setStream(this);
        }
    }

    public VideoSource getVideoSource() {
        return mVideoSource;
    }

    public VideoQuality getVideoQuality() {
        return mVideoQuality;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        mVideoQuality = videoQuality;
    }
}
