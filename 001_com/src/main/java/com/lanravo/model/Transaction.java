/*
 * Holds one account transaction as read from or sent as JSON through Gson's @Expose fields, and
 * carries it between Android components as a Parcelable. The static factory methods build outgoing
 * requests by setting only the fields one kind of request needs: a type string plus offer, card,
 * PayPal, withdrawal, prize or incentive fields, with the rest left null. For display,
 * getBalanceItem sorts a received transaction into cash, Z or TicketZ and formats its amount and
 * balance into a BalanceItem, using getCreatedAt to turn the created_at text into a Date.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.util.NumberUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Transaction implements Parcelable {
    /**
     * Shared by every instance to parse created_at. The pattern has no zone or fraction part, so
     * the static block fixes the zone to UTC and the text is read as UTC time.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose
    private String id;
    @Expose
    private String game_id;
    @Expose
    private String game_icon_url;
    @Expose
    private Double cash_amount;
    @Expose
    private Double bonus_cash_amount;
    @Expose
    private Double cash_balance;
    @Expose
    private Integer z_amount;
    @Expose
    private Integer z_balance;
    @Expose
    private Integer ticketz_amount;
    @Expose
    private Integer ticketz_balance;
    @Expose
    private String created_at;
    @Expose
    private String type;
    @Expose
    private String match_id;

    @Expose
    private String user_id;
    @Expose
    private String card_number;
    @Expose
    private Integer security_code;
    @Expose
    private Integer exp_month;
    @Expose
    private Integer exp_year;
    @Expose
    private String zip;
    @Expose
    private String offer_id;
    @Expose
    private String promo_code;
    @Expose
    private Boolean store_payment_info;
    @Expose
    private Boolean use_stored_payment_info;
    @Expose
    private String payment_id;

    @Expose
    private Double amount;

    @Expose
    private String withdrawal_code;

    @Expose
    private String prize_id;

    @Expose
    private String incentive_id;

    @Expose
    private String state;

    /**
     * Cache for the parsed created_at. It is not parcelled, so an unparcelled copy parses again on
     * its first getCreatedAt call.
     */
    private Date createdAtDate;

    public String getId() {
        return id;
    }

    public String getGameId() {
        return game_id;
    }

    public String getGameIconUrl() {
        return game_icon_url;
    }

    public Double getCashAmount() {
        return cash_amount;
    }

    public Double getBonusCashAmount() {
        return bonus_cash_amount;
    }

    /**
     * Unlike the other amount getters, this one never returns null: a missing balance reads as
     * 0.0, which isCashTransaction relies on when it compares against zero.
     */
    public Double getCashBalance() {
        return cash_balance != null ? cash_balance.doubleValue() : 0.0;
    }

    public Integer getZAmount() {
        return z_amount;
    }

    public Integer getZBalance() {
        return z_balance;
    }

    public Integer getTicketzAmount() {
        return ticketz_amount;
    }

    public Integer getTicketzBalance() {
        return ticketz_balance;
    }

    public Date getCreatedAt() {
        // Parses lazily and caches the result. parse with a ParsePosition returns null instead of
        // throwing when the text does not match, and the null cache then makes the next call try
        // again. Text after the seconds, such as a fraction or zone marker, is left unread rather
        // than rejected.
        if (createdAtDate == null) {
            createdAtDate = PARSER.parse(created_at, new ParsePosition(0));
        }
        return createdAtDate;
    }

    public String getType() {
        return type;
    }

    public String getMatchId() {
        return match_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getCardNumber() {
        return card_number;
    }

    public Integer getSecurityCode() {
        return security_code;
    }

    public Integer getExpMonth() {
        return exp_month;
    }

    public Integer getExpYear() {
        return exp_year;
    }

    public String getZipCode() {
        return zip;
    }

    public String getOfferId() {
        return offer_id;
    }

    public String getPromoCode() {
        return promo_code;
    }

    public Boolean hasStorePaymentInfo() {
        return store_payment_info;
    }

    public Boolean useStoredPaymentInfo() {
        return use_stored_payment_info;
    }

    public String getPaymentId() {
        return payment_id;
    }

    public Double getAmount() {
        return amount;
    }

    public String getWithdrawalCode() {
        return withdrawal_code;
    }

    public String getPrizeId() {
        return prize_id;
    }

    public String getIncentiveId() {
        return incentive_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.game_id);
        dest.writeString(this.game_icon_url);
        dest.writeValue(this.cash_amount);
        dest.writeValue(this.bonus_cash_amount);
        dest.writeValue(this.cash_balance);
        dest.writeValue(this.z_amount);
        dest.writeValue(this.z_balance);
        dest.writeValue(this.ticketz_amount);
        dest.writeValue(this.ticketz_balance);
        dest.writeString(this.created_at);
        dest.writeString(this.type);
        dest.writeString(this.match_id);
        dest.writeString(this.user_id);
        dest.writeString(this.card_number);
        dest.writeValue(this.security_code);
        dest.writeValue(this.exp_month);
        dest.writeValue(this.exp_year);
        dest.writeString(this.zip);
        dest.writeString(this.offer_id);
        dest.writeString(this.promo_code);
        dest.writeValue(this.store_payment_info);
        dest.writeValue(this.use_stored_payment_info);
        dest.writeString(this.payment_id);
        dest.writeValue(this.amount);
        dest.writeString(this.withdrawal_code);
        dest.writeString(this.prize_id);
        dest.writeString(this.incentive_id);
    }

    public Transaction() {
    }

    /**
     * Mirror of writeToParcel: each read must match the type and position of its write, or every
     * later field is misread.
     */
    private Transaction(Parcel in) {
        this.id = in.readString();
        this.game_id = in.readString();
        this.game_icon_url = in.readString();
        this.cash_amount = (Double) in.readValue(Double.class.getClassLoader());
        this.bonus_cash_amount = (Double) in.readValue(Double.class.getClassLoader());
        this.cash_balance = (Double) in.readValue(Double.class.getClassLoader());
        this.z_amount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.z_balance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ticketz_amount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ticketz_balance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.created_at = in.readString();
        this.type = in.readString();
        this.match_id = in.readString();
        this.user_id = in.readString();
        this.card_number = in.readString();
        this.security_code = (Integer) in.readValue(Integer.class.getClassLoader());
        this.exp_month = (Integer) in.readValue(Integer.class.getClassLoader());
        this.exp_year = (Integer) in.readValue(Integer.class.getClassLoader());
        this.zip = in.readString();
        this.offer_id = in.readString();
        this.promo_code = in.readString();
        this.store_payment_info = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.use_stored_payment_info = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.payment_id = in.readString();
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.withdrawal_code = in.readString();
        this.prize_id = in.readString();
        this.incentive_id = in.readString();
    }

    /**
     * Request bodies: each factory sets only the fields its request kind uses, and all others stay
     * null, which Gson by default leaves out of the JSON it writes.
     */
    public static Transaction claimFreeZ() {
        Transaction t = new Transaction();
        t.type = "FREE_Z";
        return t;
    }

    public static Transaction claimIncentiveZ(String incentiveId) {
        Transaction t = new Transaction();
        t.type = "Z_INCENTIVE";
        t.incentive_id = incentiveId;
        return t;
    }

    /**
     * Sets state instead of type, so this request carries a PENDING state and the offer id but no
     * type string.
     */
    public static Transaction downloadIncentiveToken(String aOfferId) {
        Transaction t = new Transaction();
        t.state = "PENDING";
        t.offer_id = aOfferId;
        return t;
    }

    public static Transaction createCreditDeposit(String aOfferId, String aPromoCode, String aCreditCardNumber,
                                                  String aExpirationMonth, String aExpirationYear,
                                                  String aVerificationCode, String aZipCode, boolean aSavePaymentInfo) {
        Transaction t = new Transaction();
        t.type = "DEPOSIT_CREDIT_CARD";
        t.offer_id = aOfferId;
        t.promo_code = aPromoCode;
        t.card_number = aCreditCardNumber;
        // Integer.parseInt throws NumberFormatException for blank or non-numeric month, year or
        // code text, so callers must pass digits only.
        t.exp_month = Integer.parseInt(aExpirationMonth);
        // The year is taken as two digits and offset by 2000, so an input of "27" is stored as
        // 2027.
        t.exp_year = Integer.parseInt(aExpirationYear) + 2000;
        t.security_code = Integer.parseInt(aVerificationCode);
        t.zip = aZipCode;
        t.store_payment_info = aSavePaymentInfo;
        return t;
    }

    public static Transaction createCreditDepositUsingStoredInfo(String aOfferId, String aPromoCode) {
        Transaction t = new Transaction();
        t.type = "DEPOSIT_CREDIT_CARD";
        t.offer_id = aOfferId;
        t.promo_code = aPromoCode;
        // Reusing stored details sends both payment-info flags as true and no card fields.
        t.store_payment_info = true;
        t.use_stored_payment_info = true;
        return t;
    }

    public static Transaction createPayPalDeposit(String aOfferId, String aPromoCode, String aPaymentId) {
        Transaction t = new Transaction();
        t.type = "DEPOSIT_PAYPAL_CLIENT";
        t.offer_id = aOfferId;
        t.promo_code = aPromoCode;
        t.payment_id = aPaymentId;
        return t;
    }

    public static Transaction createWithdrawalTransaction(double aAmount, String aCode) {
        Transaction t = new Transaction();
        t.type = "WITHDRAWAL";
        // The primitive amount is boxed, so a withdrawal request always carries an amount.
        // withdrawal_code stays null, and is left out, when aCode is null.
        t.amount = aAmount;
        if (aCode != null) {
            t.withdrawal_code = aCode;
        }
        return t;
    }

    public static Transaction createClaimTicketzPrize(TicketzPrize aPrize) {
        Transaction t = new Transaction();
        t.type = "TICKETZ_PRIZE";
        // aPrize must be non-null, since its id is read directly.
        t.prize_id = aPrize.getId();
        return t;
    }

    /**
     * Counts as cash when either cash figure is non-zero and the balance is non-zero. cash_amount
     * and bonus_cash_amount are unboxed here, so both must be present when this runs.
     */
    private boolean isCashTransaction() {
        return (this.bonus_cash_amount != 0d || this.cash_amount != 0d) &&
                this.getCashBalance() != 0d;
    }

    /**
     * Unboxes z_amount and z_balance, so both must be present. The same holds for the ticketz pair
     * below.
     */
    private boolean isZTransaction() {
        return (this.z_amount != 0 || this.z_balance != 0);
    }

    private boolean isTicketZTransaction() {
        return (this.ticketz_amount != 0 || this.ticketz_balance != 0);
    }

    /**
     * Picks one display branch in the order cash, Z, then TicketZ. A record with both Z and
     * TicketZ figures is shown as Z, and one with neither falls through to TicketZ.
     */
    public BalanceItem getBalanceItem() {
        String amount = "";
        String balance = "";
        String type = "";

        boolean zVisible = isZTransaction();
        boolean isTicketz = isTicketZTransaction();
        // Joins type and match id with a space. With no match id the result keeps a trailing
        // space, for example "WITHDRAWAL ".
        String eventType = this.getType() + " " + (this.getMatchId() != null ? this.getMatchId() : "");

        if (isCashTransaction()) {
            type = "Cash";
            // Shows the bonus amount only when cash_amount is exactly zero. For example, cash 0.0
            // and bonus 5.5 gives "$5.50", with two decimals from the %.2f format.
            amount = "$" + String.format("%.2f", this.cash_amount == 0 ? this.bonus_cash_amount : this.cash_amount);
            balance = "$" + String.format("%.2f", this.cash_balance);
            // A cash entry hides both the Z and TicketZ markers, even if those counters are also
            // non-zero.
            zVisible = false;
            isTicketz = false;
        } else if (isZTransaction()) {
            type = "Z";
            // In this branch zVisible is already true from isZTransaction, while isTicketz keeps
            // whatever isTicketZTransaction found.
            amount = this.getZAmount().toString();
            balance = this.getZBalance().toString();
        } else {
            type = "TicketZ";
            amount = NumberUtils.formatTicketz(this.getTicketzAmount().intValue());
            balance = NumberUtils.formatTicketz(this.getTicketzBalance().intValue());
            // The TicketZ branch sets both flags to true, so the item shows the Z marker as well.
            zVisible = true;
            isTicketz = true;
        }

        return new BalanceItem(getGameIconUrl(), eventType, getCreatedAt(), amount, balance, zVisible, isTicketz, type);
    }

    /**
     * Creator that Android uses to rebuild Transaction objects and arrays from a Parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
