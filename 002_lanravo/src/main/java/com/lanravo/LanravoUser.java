/*
 * Holds one user's account, balance and contact data and converts it to and from JSON through
 * toJson and fromJson, nesting an Address for billing and shipping. Reads go through Analytics
 * lookup helpers with explicit defaults, and writes drop null values. As a result, null optional
 * fields round-trip as null, while a null userId or username comes back as an empty string. All
 * instances report the same storage key.
 */
package com.lanravo;

import com.lanravo.android.client.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Lanravo user record that converts to and from JSON.
 */
public class LanravoUser extends StoredRecord {

    public String userId;
    public String username;
    /**
     * balance and lockedBalance are doubles; toJson fails if either is NaN or infinite, because
     * JSONObject rejects such numbers.
     */
    public double balance;
    public double lockedBalance;
    public int pointsBalance;
    public String email;
    public String pin;
    public String firstName;
    public String lastName;
    public String ssn;
    public String profilePictureUrl;
    public Address billingAddress;
    public Address shippingAddress;

    public LanravoUser() {
        super();
    }

    /**
     * Creates a new User specified by the json object.
     *
     * @param jObj
     *            The JSONObject of the user.
     */
    public LanravoUser(JSONObject jObj) {
        // Fills every field from jObj; JSON without addresses leaves both address fields null.
        this.fromJson(jObj);
    }

    /**
     * Puts the instance's fields and values into JSON form.
     *
     * @return JSONObject of the user
     */
    @Override
    public final JSONObject toJson() {
        // JSONObject.put with a null value removes the key, so null fields are simply absent from
        // the result.
        try {
            JSONObject result = new JSONObject();
            result.put("userId", this.userId);
            result.put("username", this.username);
            result.put("balance", this.balance);
            result.put("lockedBalance", this.lockedBalance);
            result.put("pointsBalance", this.pointsBalance);
            result.put("email", this.email);
            result.put("pin", this.pin);
            result.put("firstName", this.firstName);
            result.put("lastName", this.lastName);
            result.put("ssn", this.ssn);
            result.put("profilePictureUrl", this.profilePictureUrl);
            if (this.billingAddress != null) {
                JSONObject addressJson = this.billingAddress.toJson();
                result.put("billingAddress", addressJson);
            }
            if (this.shippingAddress != null) {
                JSONObject addressJson = this.shippingAddress.toJson();
                result.put("shippingAddress", addressJson);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of throwing, so callers must check the result.
            return null;
        }
    }

    /**
     * Sets the field values of the instance by the values of the json object.
     *
     * @param jObj
     *            JSONObject to copy the values from
     */
    @Override
    public final void fromJson(JSONObject jObj) {
        // Identity fields default to an empty string and numbers to zero, while optional profile
        // fields default to null.
        this.userId = Analytics.getString(jObj, "userId", "");
        this.username = Analytics.getString(jObj, "username", "");
        this.balance = Analytics.getDouble(jObj, "balance", 0.0);
        this.lockedBalance = Analytics.getDouble(jObj, "lockedBalance", 0.0);
        this.pointsBalance = Analytics.getInt(jObj, "pointsBalance", 0);
        this.email = Analytics.getString(jObj, "email", null);
        this.pin = Analytics.getString(jObj, "pin", null);
        this.firstName = Analytics.getString(jObj, "firstName", null);
        this.lastName = Analytics.getString(jObj, "lastName", null);
        this.profilePictureUrl = Analytics.getString(jObj, "profilePictureUrl", null);
        this.ssn = Analytics.getString(jObj, "ssn", null);
        // isNull is true both for a missing key and for JSON null. In either case the existing
        // address is kept rather than cleared, so calling fromJson on a filled user can leave the
        // old address in place.
        if (!jObj.isNull("billingAddress")) {
            JSONObject addressJson = Analytics.getJSONObject(jObj, "billingAddress");
            this.billingAddress = new Address(addressJson);
        }
        if (!jObj.isNull("shippingAddress")) {
            JSONObject addressJson = Analytics.getJSONObject(jObj, "shippingAddress");
            this.shippingAddress = new Address(addressJson);
        }
    }

    /**
     * Gets the key used to store this instance.
     *
     * @return String key of the record
     */
    @Override
    public final String getKey() {
        // A constant key, so every LanravoUser reports the same key.
        return "CURRENT_USER";
    }

    /**
     * A postal address of the user.
     */
    public static final class Address {
        public String street;
        public String street2;
        /**
         * city, state and country are private with no getters, so outside code reaches them only
         * through toJson.
         */
        private String city;
        private String state;
        private String country;
        public String zip;

        /**
         * Every missing field becomes null.
         */
        public Address(JSONObject jObj) {
            this.street = Analytics.getString(jObj, "street", null);
            this.street2 = Analytics.getString(jObj, "street2", null);
            this.city = Analytics.getString(jObj, "city", null);
            this.state = Analytics.getString(jObj, "state", null);
            this.zip = Analytics.getString(jObj, "zip", null);
            this.country = Analytics.getString(jObj, "country", null);
        }

        public final JSONObject toJson() {
            try {
                JSONObject result = new JSONObject();
                result.put("street", this.street);
                result.put("street2", this.street2);
                result.put("city", this.city);
                result.put("state", this.state);
                result.put("zip", this.zip);
                result.put("country", this.country);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns null on failure; LanravoUser.toJson then puts null, which drops the
                // address key.
                return null;
            }
        }
    }
}
