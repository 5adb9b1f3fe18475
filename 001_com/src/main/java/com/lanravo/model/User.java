/*
 * Holds one user's account data read from JSON: identity, cash, bonus and Z balances, email
 * status, support-message settings, and nested TicketzInfo and LeaderboardInfo objects. Numeric
 * getters turn missing balances and counts into zero, and the cash and Z setters let the app
 * update those balances locally. The class and its nested TicketzInfo are Parcelable.
 * writeToParcel and the Parcel constructor use a presence byte for each nullable number and a
 * three-valued byte for each nullable Boolean, so null survives the round trip. updateEmail builds
 * a request object carrying only an email.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class User implements Parcelable {

    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private boolean canUpdateUsername;
    @Expose
    private Double cashBalance;
    @Expose
    private Double bonusBalance;
    @Expose
    private Integer zBalance;
    @Expose
    private String avatarUrl;
    @Expose
    private String flagUrl;
    @Expose
    private String email;
    @Expose
    private Boolean emailVerified;
    @Expose
    private Boolean showSupportMessages;
    @Expose
    private Integer unreadSupportMessageCount;
    @Expose
    private TicketzInfo ticketz;
    @Expose
    private LeaderboardInfo leaderboards;

    /**
     * Ticketz progress block nested in the user JSON. Its fields are primitives, so values missing
     * from the JSON stay 0, and they are parcelled in the order balance, multiplier,
     * nextMultiplier, progress, goal.
     */
    public static class TicketzInfo implements Parcelable {
        @Expose
        private long balance;
        @Expose
        private int multiplier;
        @Expose
        private int nextMultiplier;
        @Expose
        private long progress;
        @Expose
        private long goal;

        /**
         * Reads in the same order writeToParcel writes: long, int, int, long, long.
         */
        protected TicketzInfo(Parcel in) {
            balance = in.readLong();
            multiplier = in.readInt();
            nextMultiplier = in.readInt();
            progress = in.readLong();
            goal = in.readLong();
        }

        public static final Creator<TicketzInfo> CREATOR = new Creator<TicketzInfo>() {
            @Override
            public TicketzInfo createFromParcel(Parcel in) {
                return new TicketzInfo(in);
            }

            @Override
            public TicketzInfo[] newArray(int size) {
                return new TicketzInfo[size];
            }
        };

        public long getBalance() {
            return balance;
        }

        public int getMultiplier() {
            return multiplier;
        }

        public int getNextMultiplier() {
            return nextMultiplier;
        }

        public long getProgress() {
            return progress;
        }

        public long getGoal() {
            return goal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(balance);
            dest.writeInt(multiplier);
            dest.writeInt(nextMultiplier);
            dest.writeLong(progress);
            dest.writeLong(goal);
        }
    }

    /**
     * Builds an otherwise empty User that carries only the email, for sending as an update. The
     * primitive canUpdateUsername still defaults to false.
     */
    public static User updateEmail(String aEmail) {
        User u = new User();
        u.email = aEmail;
        return u;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public boolean getCanUpdateUsername() {
        return canUpdateUsername;
    }

    /**
     * A balance missing from the JSON reads as 0 rather than being unboxed from null.
     */
    public double getCashBalance() {
        return cashBalance == null ? 0 : cashBalance;
    }

    /**
     * Boxes the value, so after a set the field is non-null and is parcelled with presence byte 1.
     */
    public void setCashBalance(double cash) {
        this.cashBalance = cash;
    }

    public double getBonusBalance() {
        return bonusBalance == null ? 0 : bonusBalance;
    }

    public int getZBalance() {
        return zBalance == null ? 0 : zBalance;
    }

    public int getUnreadSupportMessageCount() {
        return unreadSupportMessageCount == null ? 0 : unreadSupportMessageCount;
    }

    public void setZBalance(int zAmount) {
        this.zBalance = zAmount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Unlike the number getters, this getter and shouldShowSupportMessages have no null fallback,
     * so the field must be present, since unboxing a null Boolean throws.
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean shouldShowSupportMessages() {
        return showSupportMessages;
    }

    public TicketzInfo getTicketzInfo() {
        return ticketz;
    }

    public LeaderboardInfo getLeaderboardInfo() {
        return this.leaderboards;
    }

    /**
     * Lists identity, balance and email fields only. Avatar, flag, support and nested info are
     * left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ",username=" + username +
                ",cashBalance=" + cashBalance +
                ",bonusBalance=" + bonusBalance +
                ",zBalance=" + zBalance +
                ",email=" + email +
                ",emailVerified=" + emailVerified +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeByte((byte) (canUpdateUsername ? 1 : 0));
        dest.writeString(this.avatarUrl);
        dest.writeString(this.flagUrl);
        dest.writeString(this.email);
        if (cashBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.cashBalance);
        }
        if (bonusBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.bonusBalance);
        }
        if (zBalance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.zBalance);
        }
        if (unreadSupportMessageCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.unreadSupportMessageCount);
        }
        if (emailVerified == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (emailVerified ? 1 : 0));
        }
        if (showSupportMessages == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (showSupportMessages ? 1 : 0));
        }
        // writeValue stores a type marker with each nested Parcelable's content, and also records
        // null.
        dest.writeValue(ticketz);
        dest.writeValue(leaderboards);
    }

    public User() {
    }

    protected User(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        this.canUpdateUsername = in.readByte() != 0;
        this.avatarUrl = in.readString();
        this.flagUrl = in.readString();
        this.email = in.readString();
        // A presence byte of 0 yields null without reading a value. For example, a null
        // cashBalance is written as the single byte 0 and reads back as null.
        this.cashBalance = in.readByte() == 0 ? null : in.readDouble();
        this.bonusBalance = in.readByte() == 0 ? null : in.readDouble();
        this.zBalance = in.readByte() == 0 ? null : in.readInt();
        this.unreadSupportMessageCount = in.readByte() == 0 ? null : in.readInt();
        byte emailVerifiedVal = in.readByte();
        // Byte 2 restores null, any other non-zero byte gives true, and 0 gives false.
        this.emailVerified = emailVerifiedVal == 2 ? null : emailVerifiedVal != 0;
        byte showSupportMessagesVal = in.readByte();
        this.showSupportMessages = showSupportMessagesVal == 2 ? null : showSupportMessagesVal != 0;
        // The class loader lets readValue find the Parcelable classes it needs to rebuild the
        // nested objects.
        this.ticketz = (TicketzInfo) in.readValue(TicketzInfo.class.getClassLoader());
        this.leaderboards = (LeaderboardInfo) in.readValue(LeaderboardInfo.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
