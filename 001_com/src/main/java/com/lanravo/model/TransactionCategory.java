/*
 * Holds a category as a type and a display text, filled from JSON through its @Expose fields and
 * passed between Android components as a Parcelable.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class TransactionCategory implements Parcelable{

    @Expose
    private String type;
    @Expose
    private String text;

    public String getType(){
        return type;
    }

    public String getText(){
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.text);
    }

    public TransactionCategory() {
    }

    protected TransactionCategory(Parcel in) {
        this.type = in.readString();
        this.text = in.readString();
    }

    /**
     * Creator that Android uses to restore single categories and category arrays from a Parcel.
     */
    public static final Parcelable.Creator<TransactionCategory> CREATOR = new Parcelable.Creator<TransactionCategory>() {
        @Override
        public TransactionCategory createFromParcel(Parcel source) {
            return new TransactionCategory(source);
        }

        @Override
        public TransactionCategory[] newArray(int size) {
            return new TransactionCategory[size];
        }
    };
}
