/*
 * Holds the result of an entries purchase: an id, the user id, the offer, and how many entries
 * remain. It is filled from @Expose fields or from a Parcel, and offers getters only.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PurchaseEntriesResponse implements Parcelable {

    @Expose
    private String id;
    /**
     * A primitive, so an absent value reads as 0.
     */
    @Expose
    private int entriesRemaining;
    @Expose
    private String userId;
    @Expose
    private int liveEventTicketOffer;

    public String getUserId() {
        return userId;
    }

    public int getEntriesRemaining() {
        return entriesRemaining;
    }

    public String getId() {
        return id;
    }

    public int getLiveEventTicketOffer() {
        return liveEventTicketOffer;
    }

    /**
     * Reads in the same order writeToParcel writes: id, entriesRemaining, userId,
     * liveEventTicketOffer.
     */
    protected PurchaseEntriesResponse(Parcel in) {
        id = in.readString();
        entriesRemaining = in.readInt();
        userId = in.readString();
        liveEventTicketOffer = in.readInt();
    }

    public PurchaseEntriesResponse(){

    }

    public static final Creator<PurchaseEntriesResponse> CREATOR = new Creator<PurchaseEntriesResponse>() {
        @Override
        public PurchaseEntriesResponse createFromParcel(Parcel in) {
            return new PurchaseEntriesResponse(in);
        }

        @Override
        public PurchaseEntriesResponse[] newArray(int size) {
            return new PurchaseEntriesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(entriesRemaining);
        dest.writeString(userId);
        dest.writeInt(liveEventTicketOffer);
    }
}
