/*
 * A MediaPlayer that also carries three caller-set values: a full-screen flag, a prepared flag and
 * a URI string. It never reads or updates them itself, so callers must keep isPrepared in step
 * with the player.
 */
package com.lanravo.util;

import android.media.MediaPlayer;

public class MyMediaPlayer extends MediaPlayer {
    private boolean isFullScreen = false;
    private boolean isPrepared = false;
    private String videoURI =  "";

    public void setVideoURI(String uri) {
        videoURI = uri;
    }

    public String getVideoURI() {
        return videoURI;
    }

    public void setFullScreen(boolean s) {
        isFullScreen = s;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setIsPrepared(boolean s) {
        isPrepared = s;
    }
}
