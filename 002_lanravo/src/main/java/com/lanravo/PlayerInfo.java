/*
 * Holds a player's id, name and email and can be passed through an Android Parcel using CREATOR
 * and the private Parcel constructor. Equality and hashing use only id, while sorting compares
 * names case-insensitively in the US locale. Two players with the same name therefore sort
 * together but are still unequal.
 */
package com.lanravo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class PlayerInfo implements Parcelable, Comparable {
    public static final Parcelable.Creator<PlayerInfo> CREATOR = new Parcelable.Creator<PlayerInfo>() {
        public PlayerInfo createFromParcel(Parcel in) {
            return new PlayerInfo(in);
        }

        public PlayerInfo[] newArray(int size) {
            return new PlayerInfo[size];
        }
    };
    public String id;
    public String name;
    public String email;

    public PlayerInfo() {
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof PlayerInfo) {
            // id must be non-null, because both equals and hashCode call methods on it.
            return id.equals(((PlayerInfo) o).id);
        }

        return false;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
    }

    @Override
    public int compareTo(Object obj) {
        // A null argument returns 0, so it counts as equal. An argument that is not a PlayerInfo
        // throws ClassCastException here. For example, "Bob" against "alice" compares "bob" with
        // "alice", so alice sorts first.
        PlayerInfo o = (PlayerInfo) obj;
        if (o == null) {
            return 0;
        }
        return name.toLowerCase(Locale.US).compareTo(o.name.toLowerCase(Locale.US));
    }

    /**
     * Fields must be read in the same order that writeToParcel writes them: id, name, email.
     */
    private PlayerInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
    }
}
