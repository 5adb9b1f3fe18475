/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * the base of a video source, with the hooks a source fills in and the stream it feeds. The stand-in
 * session calls beforeStart/afterStart when the stream starts and beforeStop/afterStop when it stops;
 * the encoder hooks are never called, as there is no encoder. */
package net.ixvaza.streaming.video.source;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import net.ixvaza.streaming.hw.NV21Convertor;
import net.ixvaza.streaming.video.VideoStream;

import java.util.Map;

public abstract class VideoSource {

    protected VideoStream mStream;

    public void setStream(VideoStream stream) {
        mStream = stream;
    }

    public abstract void beforeMediaRecorder();

    public abstract void initializeMediaRecorder(MediaRecorder mediaRecorder);

    public abstract void afterMediaRecorder(MediaRecorder mediaRecorder);

    public abstract void beforeEncodeWithMediaCodecMethod1();

    public abstract void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor, MediaCodec mediaCodec);

    public abstract void beforeEncodeWithMediaCodecMethod2();

    public abstract void afterEncodeWithMediaCodecMethod2(MediaCodec mediaCodec);

    public abstract void initializeMediaFormat(MediaFormat mediaFormat);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean isColorFormatValid(int colorFormat);

    public abstract void beforeMediaCodecStart(MediaCodec mediaCodec);

    public abstract void resetMediaCodec(MediaCodec mediaCodec);

    public abstract void beforeTestMediaCodecApi();

    public abstract Map<String, Object> beforeTestMediaRecorderApi();

    public abstract Map<String, Object> afterTestMediaRecorderApiPrepared(Map<String, Object> data, MediaRecorder mediaRecorder);

    public abstract Map<String, Object> afterTestMediaRecorderApiStarted(Map<String, Object> data, MediaRecorder mediaRecorder);

    public abstract void afterTestMediaRecorderApi(Map<String, Object> data);

    public abstract void beforeStart();

    public abstract void afterStart();

    public abstract void beforeStop();

    public abstract void afterStop();
}
