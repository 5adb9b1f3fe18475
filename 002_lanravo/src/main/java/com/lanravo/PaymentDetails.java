package com.lanravo;

/**
 * The details of a PayPal deposit: the PayPal app and environment to pay through, who is paid,
 * and the ids that travel with the payment.
 */
public final class PaymentDetails {
    public String userId;
    /** The PayPal server the payment goes to. */
    public int environment;
    public String appId;
    public String customId;
    public String recipient;
    public String merchantName;
    public String ipnUrl;
    public String memo;
    public boolean shippingEnabled;
}
