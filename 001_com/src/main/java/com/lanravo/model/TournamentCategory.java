/*
 * Groups tournaments under a named category and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor use the same field order, and the
 * tournament list is rebuilt through Tournament.CREATOR. Its only constructor reads from a Parcel.
 * compareTo sorts categories in descending order of name.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import io.vokal.soong.annotation.Unique;

import java.util.ArrayList;
import java.util.List;

public class TournamentCategory implements Parcelable, Comparable<TournamentCategory> {
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose @Unique
    private String type;
    @Expose
    private String highlight_text;
    @Expose
    private List<Tournament> tournaments;

    /**
     * Reads in the order writeToParcel writes. The list is created before readTypedList fills it.
     */
    private TournamentCategory(Parcel aSource) {
        name = aSource.readString();
        description = aSource.readString();
        type = aSource.readString();
        highlight_text = aSource.readString();
        tournaments = new ArrayList<>();
        aSource.readTypedList(tournaments, Tournament.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(highlight_text);
        dest.writeTypedList(tournaments);
    }

    public static Parcelable.Creator<TournamentCategory> CREATOR = new Parcelable.Creator<TournamentCategory>() {
        public TournamentCategory createFromParcel(Parcel source) {
            return new TournamentCategory(source);
        }

        public TournamentCategory[] newArray(int size) {
            return new TournamentCategory[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    @Override
    public int compareTo(@NonNull TournamentCategory another) {
        // Compares the other category's name to this one, which reverses natural order. For
        // example, "B".compareTo("A") is positive, so "A" sorts after "B".
        return another.getName().compareTo(name);
    }
}
