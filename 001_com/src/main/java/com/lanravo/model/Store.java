/*
 * Models the store payload: winnings, a timed free-Z grant, purchase offers, incentive entries,
 * accepted payment types, a saved card, withdrawal fees and PayPal credentials. Most fields carry
 * @Expose for Gson, and every class has a hand-written Parcelable pair whose write and read order
 * must match field for field. Store nests the other four classes and parcels them among its scalar
 * fields, while Offer, Incentive, StoredCard and PayPal each parcel themselves. PayPal also builds
 * and caches the PayPal SDK configuration and service Intent from its two public fields, and those
 * caches stay out of the parcel.
 */
package com.lanravo.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

public class Store implements Parcelable {
    /**
     * Purchase offer with an amount and bonus; it can come from Gson, from a Parcel, or from a
     * React Native ReadableMap.
     */
    public static class Offer implements Parcelable {
        public String getId() {
            return id;
        }

        public float getAmount() {
            return amount;
        }

        public float getBonus() {
            return bonus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeFloat(amount);
            dest.writeFloat(bonus);
        }

        @Override
        public String toString() {
            // %.0f rounds both floats to whole numbers: amount 9.99 and bonus 2 give "$10+ 2".
            return String.format("$%.0f+ %.0f", amount, bonus);
        }

        public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
            @Override
            public Offer createFromParcel(Parcel source) {
                // Fields are read in the order writeToParcel writes them: id, amount, bonus.
                Offer o = new Offer();
                o.id = source.readString();
                o.amount = source.readFloat();
                o.bonus = source.readFloat();
                return o;
            }

            @Override
            public Offer[] newArray(int size) {
                return new Offer[size];
            }
        };

        @Expose
        private String id;
        @Expose
        private float amount;
        @Expose
        private float bonus;

        public Offer() {
        }

        @Nullable
        public static Offer createFromReadableMap(@Nullable ReadableMap map) {
            if (map == null) {
                return null;
            }
            Offer offer = new Offer();
            offer.id = map.getString("id");
            offer.amount = (float) map.getDouble("amount");
            offer.bonus = (float) map.getDouble("bonus");
            return offer;
        }
    }

    /**
     * Incentive entry whose fields are all strings except the int z_value, which stays 0 when it
     * is never assigned.
     */
    public static class Incentive implements Parcelable {
        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getZValue() {
            return z_value;
        }

        public String getName() {
            return name;
        }

        public String getPictureUrl() {
            return picture_url;
        }

        public String getDescription() {
            return description;
        }

        public String getAdProvider() {
            return ad_provider;
        }

        public String getAdUnitPortrait() {
            return ad_unit_portrait;
        }

        public String getAdUnitLandscape() {
            return ad_unit_landscape;
        }

        public String getDownloadLink() {
            return download_link;
        }

        public String getDownloadAppId() {
            return download_app_id;
        }

        public String getDownloadGameId() {
            return download_game_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twelve values in a fixed order that createFromParcel reads back one by one; adding a
            // field means inserting it at the same position on both sides.
            dest.writeString(id);
            dest.writeString(type);
            dest.writeInt(z_value);
            dest.writeString(name);
            dest.writeString(picture_url);
            dest.writeString(description);
            dest.writeString(ad_provider);
            dest.writeString(ad_unit_portrait);
            dest.writeString(ad_unit_landscape);
            dest.writeString(download_link);
            dest.writeString(download_app_id);
            dest.writeString(download_game_id);
        }

        public static final Parcelable.Creator<Incentive> CREATOR = new Parcelable.Creator<Incentive>() {
            @Override
            public Incentive createFromParcel(Parcel source) {
                Incentive i = new Incentive();
                i.id = source.readString();
                i.type = source.readString();
                i.z_value = source.readInt();
                i.name = source.readString();
                i.picture_url = source.readString();
                i.description = source.readString();
                i.ad_provider = source.readString();
                i.ad_unit_portrait = source.readString();
                i.ad_unit_landscape = source.readString();
                i.download_link = source.readString();
                i.download_app_id = source.readString();
                i.download_game_id = source.readString();
                return i;
            }

            @Override
            public Incentive[] newArray(int size) {
                return new Incentive[size];
            }
        };

        @Expose
        private String id;
        @Expose
        private String type;
        @Expose
        private int z_value;
        @Expose
        private String name;
        @Expose
        private String picture_url;
        @Expose
        private String description;
        @Expose
        private String ad_provider;
        @Expose
        private String ad_unit_portrait;
        @Expose
        private String ad_unit_landscape;
        @Expose
        private String download_link;
        @Expose
        private String download_app_id;
        @Expose
        private String download_game_id;
    }

    /**
     * Saved card summary; both fields are boxed and may be null, and isValid reports whether both
     * are present.
     */
    public static class StoredCard implements Parcelable {
        /**
         * Unboxes last_four, so it throws NullPointerException when last_four is null;
         * Store.getStoredCard only returns cards for which isValid holds.
         */
        public int getLastFour() {
            return last_four;
        }

        public String getZip() {
            return zip;
        }

        public boolean isValid() {
            return last_four != null && zip != null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each nullable field is written as a presence byte, 0 for null and 1 for present,
            // followed by the value only when present.
            if (last_four == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(last_four);
            }
            if (zip == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeString(zip);
            }
        }

        public static final Parcelable.Creator<StoredCard> CREATOR = new Parcelable.Creator<StoredCard>() {
            @Override
            public StoredCard createFromParcel(Parcel in) {
                final StoredCard card = new StoredCard();
                // Mirrors the presence bytes: a 0 yields null and skips the value, anything else
                // reads the int or string that follows.
                card.last_four = in.readByte() == 0 ? null : in.readInt();
                card.zip = in.readByte() == 0 ? null : in.readString();
                return card;
            }

            @Override
            public StoredCard[] newArray(int size) {
                return new StoredCard[size];
            }
        };

        @Expose
        private Integer last_four;
        @Expose
        private String zip;
    }

    /**
     * Holds PayPal SDK credentials and lazily builds the SDK configuration and service Intent from
     * them; the two caches are transient, so neither Gson nor the parcel carries them, and they
     * are rebuilt on first use after unparcelling.
     */
    public static class PayPal implements Parcelable {
        public int environment; // non-zero for LIVE, 0 for Sandbox
        public String client_id;                // paypal client id

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the two public fields cross the parcel; the cached configuration and Intent are
            // left behind.
            dest.writeInt(environment);
            dest.writeString(client_id);
        }

        /**
         * Builds the Intent once, with the configuration from getConfiguration attached as an
         * extra; later calls return the same Intent even when a different Context is passed.
         */
        public Intent getServiceIntent(final Context ctx) {
            if (mIntent == null) {
                mIntent = new Intent(ctx, PayPalService.class);
                mIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getConfiguration());
            }
            return mIntent;
        }

        /**
         * Built on the first call from client_id and environment and then cached, so changing
         * either field afterwards alters neither the returned configuration nor the cached Intent.
         */
        public PayPalConfiguration getConfiguration() {
            if (mConfig == null) {
                mConfig = new PayPalConfiguration()
                        .clientId(client_id);

                // Here we are explicitly disabling credit card input.
                mConfig.acceptCreditCards(false);

                // Build endpoint "mock" uses the PayPal mock environment,
                // build endpoint "live" uses sandbox or production depending on the environment flag.
                if ("mock".equals("live")) {
                    mConfig.environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);        // use No Network for Paypal Mock
                } else if ("live".equals("live")) {
                    // Environment 0 selects the sandbox; any other value, negatives included,
                    // selects production.
                    if (environment == 0) {
                        mConfig.environment(PayPalConfiguration.ENVIRONMENT_SANDBOX);           // use Sandbox for Development (Staging)
                    } else {
                        mConfig.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);        // use Production for Live
                    }
                }
            }
            return mConfig;
        }

        public static final Parcelable.Creator<PayPal> CREATOR = new Parcelable.Creator<PayPal>() {
            @Override
            public PayPal createFromParcel(Parcel in) {
                final PayPal p = new PayPal();
                p.environment = in.readInt();
                p.client_id = in.readString();
                return p;
            }

            @Override
            public PayPal[] newArray(int size) {
                return new PayPal[size];
            }
        };

        private transient PayPalConfiguration mConfig;
        private transient Intent mIntent;
    }

    public int getTotalWinnings() {
        return total_winnings;
    }

    public boolean isFreeZAvailable() {
        return free_z_available;
    }

    public int getFreeZAmount() {
        return free_z_amount;
    }

    public int getFreeZCooldown() {
        return free_z_cooldown;
    }

    public int getSecondsToFreeZ() {
        return seconds_to_free_z;
    }

    /**
     * Divides seconds remaining by the cooldown in float arithmetic, so 30 of 120 gives 0.25; a
     * zero cooldown gives Infinity, or NaN when seconds_to_free_z is also 0, instead of throwing.
     */
    public float getFreeZProgress() {
        return (float) seconds_to_free_z / free_z_cooldown;
    }

    public boolean isAccountUpgradeRequired() {
        return account_upgrade_required;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public List<Incentive> getIncentives() {
        return incentives;
    }

    public String[] getPaymentTypes() {
        return payment_types;
    }

    /**
     * Returns null both when no card was sent and when the card lacks last_four or zip.
     */
    public StoredCard getStoredCard() {
        return stored_card != null && stored_card.isValid() ? stored_card : null;
    }

    public float getWithdrawalFee() {
        return withdrawal_fee;
    }

    public float getWithdrawalFeeThreshold() {
        return withdrawal_fee_threshold;
    }

    public PayPal getPayPalCredentials() {
        return paypal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with createFromParcel below; booleans travel as a
        // single byte, 1 for true.
        dest.writeInt(total_winnings);
        dest.writeByte((byte) (free_z_available ? 1 : 0));
        dest.writeInt(free_z_amount);
        dest.writeInt(free_z_cooldown);
        dest.writeInt(seconds_to_free_z);
        dest.writeByte((byte) (account_upgrade_required ? 1 : 0));
        dest.writeTypedList(offers);
        dest.writeTypedList(incentives);
        dest.writeStringArray(payment_types);
        // Nested objects are written with their class name so readParcelable can find the matching
        // CREATOR through the class loader passed on the read side.
        dest.writeParcelable(stored_card, 0);
        dest.writeFloat(withdrawal_fee);
        dest.writeFloat(withdrawal_fee_threshold);
        dest.writeParcelable(paypal, 0);
    }

    public static Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            // Reads every field in exactly the write order; any mismatch shifts all later reads
            // onto the wrong bytes.
            Store s = new Store();
            s.total_winnings = source.readInt();
            // Any non-zero byte reads as true.
            s.free_z_available = source.readByte() != 0;
            s.free_z_amount = source.readInt();
            s.free_z_cooldown = source.readInt();
            s.seconds_to_free_z = source.readInt();
            s.account_upgrade_required = source.readByte() != 0;
            // readTypedList fills an existing list, which works because offers and incentives
            // start as empty ArrayLists from their field initializers.
            source.readTypedList(s.offers, Offer.CREATOR);
            source.readTypedList(s.incentives, Incentive.CREATOR);
            // createStringArray mirrors writeStringArray, including a null array.
            s.payment_types = source.createStringArray();
            // Yields null when the writing side had a null stored_card.
            s.stored_card = source.readParcelable(StoredCard.class.getClassLoader());
            s.withdrawal_fee = source.readFloat();
            s.withdrawal_fee_threshold = source.readFloat();
            s.paypal = source.readParcelable(PayPal.class.getClassLoader());
            return s;
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Expose
    private int total_winnings;
    @Expose
    private boolean free_z_available;
    @Expose
    private int free_z_amount;
    @Expose
    private int free_z_cooldown;
    @Expose
    private int seconds_to_free_z;
    @Expose
    private boolean account_upgrade_required;
    /**
     * Initialized so createFromParcel has a list for readTypedList to fill.
     */
    @Expose
    private List<Offer> offers = new ArrayList<>();
    @Expose
    private List<Incentive> incentives = new ArrayList<>();
    @Expose
    private String[] payment_types;
    @Expose
    private Store.StoredCard stored_card;
    @Expose
    private float withdrawal_fee;
    @Expose
    private float withdrawal_fee_threshold;
    @Expose
    private Store.PayPal paypal;
}
