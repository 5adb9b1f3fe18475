/*
 * Carries the fields of a request to buy a live event ticket offer, with fields named in
 * snake_case. Three factories set up three payment paths: a card typed in, stored payment info, or
 * a PayPal payment id. Fields that a path does not use stay null or false. The class is also
 * Parcelable, writing its fields in a fixed order that the Parcel constructor reads back.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PurchaseEntries implements Parcelable {

    @Expose
    private Integer live_event_ticket_offer;
    @Expose
    private String card_number;
    @Expose
    private String security_code;
    @Expose
    private String exp_month;
    @Expose
    private String exp_year;
    @Expose
    private String zip;
    @Expose
    private String payment_info;
    @Expose
    private boolean store_payment_info;
    @Expose
    private boolean use_stored_payment_info;

    /**
     * Unboxes the offer, so this throws on an instance from the no-arg constructor, where the
     * offer is still null.
     */
    public int getLive_event_ticket_offer() {
        return live_event_ticket_offer;
    }

    public Boolean getStore_payment_info() {
        return store_payment_info;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public String getExp_month() {
        return exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public String getZip() {
        return zip;
    }

    public String getPayment_info() {
        return payment_info;
    }

    public boolean isUse_stored_payment_info() {
        return use_stored_payment_info;
    }

    protected PurchaseEntries(Parcel in) {
        live_event_ticket_offer = (Integer) in.readValue(Integer.class.getClassLoader());
        card_number = in.readString();
        security_code = in.readString();
        exp_month = in.readString();
        exp_year = in.readString();
        zip = in.readString();
        payment_info = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        store_payment_info = in.readByte() != 0;
        use_stored_payment_info = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PurchaseEntries> CREATOR = new Parcelable.Creator<PurchaseEntries>() {
        @Override
        public PurchaseEntries createFromParcel(Parcel in) {
            return new PurchaseEntries(in);
        }

        @Override
        public PurchaseEntries[] newArray(int size) {
            return new PurchaseEntries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The offer is written with writeValue so that a null offer survives the round trip.
        dest.writeValue(live_event_ticket_offer);
        dest.writeString(card_number);
        dest.writeString(security_code);
        dest.writeString(exp_month);
        dest.writeString(exp_year);
        dest.writeString(zip);
        dest.writeString(payment_info);
        dest.writeByte((byte) (store_payment_info ? 1 : 0));
        dest.writeByte((byte) (use_stored_payment_info ? 1 : 0));
    }

    public PurchaseEntries() {

    }

    /**
     * aExp_data must be in MMYY form: "0927" gives exp_month "09" and exp_year "2027" (27 + 2000).
     * Input shorter than two characters, or a year part that is not numeric, throws. payment_info
     * stays null.
     */
    public static PurchaseEntries createPurchaseEntries(int aLive_info, String aCard_number, String aSecurity_code, String aExp_data, String aZip, boolean aStorePaymentInfo, boolean aUseStoredpaymentInfo) {
        PurchaseEntries p = new PurchaseEntries();
        p.live_event_ticket_offer = aLive_info;
        p.card_number = aCard_number;
        p.exp_month = aExp_data.substring(0, 2);
        p.exp_year = String.valueOf(Integer.parseInt(aExp_data.substring(2)) + 2000);
        p.security_code = aSecurity_code;
        p.store_payment_info = aStorePaymentInfo;
        p.use_stored_payment_info = aUseStoredpaymentInfo;
        p.zip = aZip;
        return p;
    }

    public static PurchaseEntries createCreditDepositUsingStoredInfo(int aLive_info) {
        PurchaseEntries purchaseEntries = new PurchaseEntries();
        purchaseEntries.live_event_ticket_offer = aLive_info;
        // Both stored-info flags are true here, and no card fields are set.
        purchaseEntries.store_payment_info = true;
        purchaseEntries.use_stored_payment_info = true;
        return purchaseEntries;
    }

    /**
     * A purchase paid with PayPal: the offer and the payment id of PayPal's proof of payment.
     */
    public static PurchaseEntries createPayPalPurchase(int aLive_info, String aPaymentInfo) {
        // Neither stored-info flag is set, so both stay false and the card fields stay null.
        PurchaseEntries purchaseEntries = new PurchaseEntries();
        purchaseEntries.live_event_ticket_offer = aLive_info;
        purchaseEntries.payment_info = aPaymentInfo;
        return purchaseEntries;
    }
}
