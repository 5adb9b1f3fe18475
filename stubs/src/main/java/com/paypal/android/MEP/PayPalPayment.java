/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP, not served on Maven
 * Central): the payment's details as they are set.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    private String currencyType;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private String merchantName;
    private String customID;
    private String ipnUrl;
    private String memo;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
