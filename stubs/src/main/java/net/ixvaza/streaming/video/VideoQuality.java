/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * the size, frame rate and bit rate of a video stream. */
package net.ixvaza.streaming.video;

public class VideoQuality {

    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;

    public VideoQuality() {
    }
}
