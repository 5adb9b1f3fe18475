/*
 * Holds an identity's id, game and token and passes them between Android components as a
 * Parcelable. The fields are package-private, so the CREATOR and other same-package code set them
 * directly. Only id and token have getters; no shown method reads game except for parcelling.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CognitoIdentity implements Parcelable {

  //~: Fields

  String id;
  String game;
  String token;

  //===========================================================================================================
  //~: Constructors

  CognitoIdentity() {}

  //===========================================================================================================
  //~: Public Interface

  public String getId() {
    return id;
  }

  public String getToken() {
    return token;
  }

  //===========================================================================================================
  //~: Parcelable

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(game);
    dest.writeString(token );
  }

  public static final Parcelable.Creator<CognitoIdentity> CREATOR = new Parcelable.Creator<CognitoIdentity>() {
    @Override public CognitoIdentity createFromParcel(Parcel source) {
      // The three reads follow writeToParcel's order of id, game, token. A Parcel keeps values by
      // position, so swapping any pair would put one string into another field.
      CognitoIdentity model = new CognitoIdentity();
      model.id = source.readString();
      model.game = source.readString();
      model.token = source.readString();
      return model;
    }

    @Override public CognitoIdentity[] newArray(int size) {
      return new CognitoIdentity[size];
    }
  };
}
