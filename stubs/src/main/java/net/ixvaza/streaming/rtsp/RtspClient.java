/* Stand-in for the screen-streaming library net.ixvaza.streaming (needs a device encoder and an RTSP
 * streaming server, neither of which is here; only ProjectionVideoSource is part of the project): 
 * the RTSP client that would publish a session to the streaming server. Here startStream starts the
 * session and stopStream stops it; isStreaming tells whether it runs and getStreamUrl where it publishes. */
package net.ixvaza.streaming.rtsp;

import net.ixvaza.streaming.Session;

public class RtspClient {

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;

    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private boolean mStreaming;

    public RtspClient() {
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public void setServerAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setStreamPath(String path) {
        mPath = path;
    }

    /** There is no streaming server here, so no transport to choose. */
    public void setTransportMode(int mode) {
    }

    public synchronized void startStream() {
        mSession.start();
        mStreaming = true;
    }

    public synchronized void stopStream() {
        if (mStreaming) {
            mSession.stop();
            mStreaming = false;
        }
    }

    public synchronized boolean isStreaming() {
        return mStreaming;
    }

    /** Where the stream is published: rtsp://host:port/path. */
    public String getStreamUrl() {
        return "rtsp://" + mHost + ":" + mPort + mPath;
    }
}
