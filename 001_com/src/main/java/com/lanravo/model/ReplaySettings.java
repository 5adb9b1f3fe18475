/*
 * Holds settings for streaming and sharing replays. These are encoder values (bit rate, codec,
 * frame rate, key frame interval, scale), server connection values (host, port, login, password,
 * protocols), and CDN and share URL parts. It has getters only, and its one constructor reads a
 * Parcel. That constructor and writeToParcel must keep the same field order, and toString prints
 * every field.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ReplaySettings implements Parcelable {
    @Expose
    private String applicationName;
    @Expose
    private int bitRate;
    @Expose
    private String codec;
    @Expose
    private int frameRate;
    @Expose
    private String host;
    @Expose
    private int keyFrameInterval;
    @Expose
    private String login;
    @Expose
    private String networkProtocol;
    @Expose
    private String password;
    /**
     * Port is kept as a String, not a number.
     */
    @Expose
    private String port;
    @Expose
    private String scale;
    @Expose
    private String streamingProtocol;
    @Expose
    private String cdnBaseUrl;
    @Expose
    private String cdnFileExtension;
    @Expose
    private String cdnNoReplayExtension;
    @Expose
    private String shareBaseUrl;

    /**
     * Reads the three int fields (bitRate, frameRate, keyFrameInterval) with readInt and all the
     * others with readString, in the exact order writeToParcel uses. Swapping any two breaks every
     * field read after them.
     */
    protected ReplaySettings(Parcel in) {
        applicationName = in.readString();
        bitRate = in.readInt();
        codec = in.readString();
        frameRate = in.readInt();
        host = in.readString();
        keyFrameInterval = in.readInt();
        login = in.readString();
        networkProtocol = in.readString();
        password = in.readString();
        port = in.readString();
        scale = in.readString();
        streamingProtocol = in.readString();
        cdnBaseUrl = in.readString();
        cdnFileExtension = in.readString();
        cdnNoReplayExtension = in.readString();
        shareBaseUrl = in.readString();
    }

    public String getApplicationName() {
        return applicationName;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getCodec() {
        return codec;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public String getHost() {
        return host;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public String getLogin() {
        return login;
    }

    public String getNetworkProtocol() {
        return networkProtocol;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getScale() {
        return scale;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public String getCdnBaseUrl() {
        return cdnBaseUrl;
    }

    public String getCdnFileExtension() {
        return cdnFileExtension;
    }

    public String getCdnNoReplayExtension() {
        return cdnNoReplayExtension;
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<ReplaySettings> getCREATOR() {
        return CREATOR;
    }

    /**
     * Rebuilds each instance through the protected Parcel constructor.
     */
    public static final Creator<ReplaySettings> CREATOR = new Creator<ReplaySettings>() {
        @Override
        public ReplaySettings createFromParcel(Parcel in) {
            return new ReplaySettings(in);
        }

        @Override
        public ReplaySettings[] newArray(int size) {
            return new ReplaySettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes applicationName, bitRate, codec, frameRate, host, keyFrameInterval, login,
     * networkProtocol, password, port, scale and streamingProtocol, then the three CDN strings and
     * finally shareBaseUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationName);
        dest.writeInt(bitRate);
        dest.writeString(codec);
        dest.writeInt(frameRate);
        dest.writeString(host);
        dest.writeInt(keyFrameInterval);
        dest.writeString(login);
        dest.writeString(networkProtocol);
        dest.writeString(password);
        dest.writeString(port);
        dest.writeString(scale);
        dest.writeString(streamingProtocol);
        dest.writeString(cdnBaseUrl);
        dest.writeString(cdnFileExtension);
        dest.writeString(cdnNoReplayExtension);
        dest.writeString(shareBaseUrl);
    }

    /**
     * Appends each field as a label, its value and a space, so the result ends in a trailing space
     * and null fields print as "null". The labels follow their own order, with the no-replay
     * extension printed before the file extension.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("application name: " + applicationName + " ");
        stringBuilder.append("bit rate: " + bitRate + " ");
        stringBuilder.append("codec: " + codec + " ");
        stringBuilder.append("frame rate: " + frameRate + " ");
        stringBuilder.append("host: " + host + " ");
        stringBuilder.append("key frame rate: " + keyFrameInterval +" ");
        stringBuilder.append("login: " + login + " ");
        stringBuilder.append("network protocol: " + networkProtocol + " ");
        stringBuilder.append("password: " + password + " ");
        stringBuilder.append("port: " + port + " ");
        stringBuilder.append("scale: " + scale + " ");
        stringBuilder.append("streaming protocol: " + streamingProtocol + " ");
        stringBuilder.append("cdn base url" + cdnBaseUrl + " ");
        stringBuilder.append("cdn no replay extension: " + cdnNoReplayExtension + " ");
        stringBuilder.append("cdn file externsion: " + cdnFileExtension + " ");
        stringBuilder.append("share base url: " + shareBaseUrl + " ");
        return stringBuilder.toString();
    }

}
