package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A trophy of a user, from /v1/users/{id}/trophies. Its state is IN_PROGRESS while progress is
 * below goal, AWARDED once reached, and CLAIMED after the user took its prize.
 * <p>
 * Field order in writeToParcel must match the Parcel constructor.
 */
public class Trophy implements Parcelable {

    private static final String STATE_CLAIMED = "CLAIMED";

    /**
     * The body of a claim: only the new state is set, so only the state is sent.
     */
    public static Trophy createClaimTrophy() {
        Trophy trophy = new Trophy();
        trophy.state = STATE_CLAIMED;
        return trophy;
    }

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String picture_url;
    @Expose
    private Integer goal;
    @Expose
    private Integer progress;
    @Expose
    private String state;
    @Expose
    private Prize prize;

    public Trophy() {
    }

    protected Trophy(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        picture_url = in.readString();
        goal = (Integer) in.readValue(Integer.class.getClassLoader());
        progress = (Integer) in.readValue(Integer.class.getClassLoader());
        state = in.readString();
        prize = in.readParcelable(Prize.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return picture_url;
    }

    public Integer getGoal() {
        return goal;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getState() {
        return state;
    }

    public boolean isClaimed() {
        return STATE_CLAIMED.equalsIgnoreCase(state);
    }

    public Prize getPrize() {
        return prize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(picture_url);
        dest.writeValue(goal);
        dest.writeValue(progress);
        dest.writeString(state);
        dest.writeParcelable(prize, flags);
    }

    public static final Parcelable.Creator<Trophy> CREATOR = new Parcelable.Creator<Trophy>() {
        @Override
        public Trophy createFromParcel(Parcel source) {
            return new Trophy(source);
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    };

    /**
     * The prize a trophy gives: an amount of Z, or of cash for any other type.
     */
    public static class Prize implements Parcelable {
        @Expose
        private float amount;
        @Expose
        private String type;

        protected Prize(Parcel in) {
            amount = in.readFloat();
            type = in.readString();
        }

        public float getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(amount);
            dest.writeString(type);
        }

        public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
            @Override
            public Prize createFromParcel(Parcel source) {
                return new Prize(source);
            }

            @Override
            public Prize[] newArray(int size) {
                return new Prize[size];
            }
        };
    }
}
