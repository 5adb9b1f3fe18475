/*
 * Describes a promo code: its type, code text, cash and z amounts, use count and validity flags.
 * It is built from a React Native ReadableMap or a Parcel. The amounts and flags are boxed, so the
 * parcel can carry nulls through writeValue.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

public class PromoCode implements Parcelable {

    @Expose
    private String type;

    @Expose
    private String code;

    @Expose
    private Double cashAmount;

    @Expose
    private Integer zAmount;

    @Expose
    private Integer uses;

    @Expose
    private Boolean valid;

    @Expose
    private Boolean depositRequired;

    public String getType() {
        return type;
    }

    /**
     * The match ignores case, so "percent" counts too; a null type gives false.
     */
    public Boolean isPercent() {
        return "PERCENT".equalsIgnoreCase(getType());
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same value as getCashAmount. Both unbox the field, so cashAmount must be set;
     * getZAmount, isValid and isDepositRequired unbox their fields the same way.
     */
    public double getAmount() {
        return cashAmount;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public int getZAmount() {
        return zAmount;
    }

    public Integer getUses() {
        return uses;
    }

    public void setUses(int aUses) {
        uses = aUses;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDepositRequired() {
        return depositRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order type, uses, code, cashAmount, zAmount, valid, depositRequired, which the
     * Parcel constructor must read back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeValue(uses);
        dest.writeString(code);
        dest.writeValue(cashAmount);
        dest.writeValue(zAmount);
        dest.writeValue(valid);
        dest.writeValue(depositRequired);
    }

    public PromoCode() {

    }

    private PromoCode(Parcel in) {
        type = in.readString();
        // readValue returns the boxed value, or null, exactly as writeValue stored it.
        uses = (Integer) in.readValue(Integer.class.getClassLoader());
        code = in.readString();
        cashAmount = (Double) in.readValue(Double.class.getClassLoader());
        zAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        valid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        depositRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * uses is not read from the map, so it stays null until setUses is called.
     */
    private PromoCode(ReadableMap aSource) {
        type = aSource.getString("type");
        depositRequired = aSource.getBoolean("deposit_required");
        code = aSource.getString("code");
        cashAmount = aSource.getDouble("cash_amount");
        zAmount = aSource.getInt("z_amount");
        valid = aSource.getBoolean("valid");
    }

    @Nullable
    public static PromoCode createFromReadableMap(@Nullable ReadableMap aMap) {
        if (aMap == null) {
            return null;
        }
        return new PromoCode(aMap);
    }

    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {

        @Override
        public PromoCode createFromParcel(Parcel source) {
            return new PromoCode(source);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

}
