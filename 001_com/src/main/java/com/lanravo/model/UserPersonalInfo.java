package com.lanravo.model;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The user's personal details, read from and written to /v1/users/{id}/personal. Fields left null
 * are not sent.
 */
public class UserPersonalInfo {
    /**
     * Birth dates travel as calendar dates. The date picked on the device is formatted in the
     * device's own zone, so the day does not shift.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Expose
    private String first_name;
    @Expose
    private String last_name;
    @Expose
    private String phone_number;
    @Expose
    private String birth_date;
    @Expose
    private Address shipping_address;

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String aFirstName) {
        first_name = aFirstName;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String aLastName) {
        last_name = aLastName;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public void setPhoneNumber(String aPhoneNumber) {
        phone_number = aPhoneNumber;
    }

    public String getBirthDate() {
        return birth_date;
    }

    public void setBirthDate(String aBirthDate) {
        birth_date = aBirthDate;
    }

    public Address getShippingAddress() {
        return shipping_address;
    }

    public void setShippingAddress(Address aShippingAddress) {
        shipping_address = aShippingAddress;
    }

    /**
     * A postal address; country is the two-letter ISO code.
     */
    public static class Address {
        @Expose
        private String address_line_one;
        @Expose
        private String address_line_two;
        @Expose
        private String city;
        @Expose
        private String state;
        @Expose
        private String zip;
        @Expose
        private String country;

        public String getAddressLineOne() {
            return address_line_one;
        }

        public void setAddressLineOne(String aAddressLineOne) {
            address_line_one = aAddressLineOne;
        }

        public String getAddressLineTwo() {
            return address_line_two;
        }

        public void setAddressLineTwo(String aAddressLineTwo) {
            address_line_two = aAddressLineTwo;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String aCity) {
            city = aCity;
        }

        public String getState() {
            return state;
        }

        public void setState(String aState) {
            state = aState;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String aZip) {
            zip = aZip;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String aCountry) {
            country = aCountry;
        }
    }
}
