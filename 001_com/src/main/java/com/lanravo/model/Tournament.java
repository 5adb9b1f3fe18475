/*
 * Models a tournament listing that arrives from the React Native bridge as ReadableMap and
 * ReadableArray data, and carries it between Android components as a Parcelable. Every class here
 * has two ways to be built. One is a ReadableMap constructor reached through static
 * createFromReadableMap or createFromReadableArray factories. The other is a Parcel constructor
 * reached through the class's CREATOR, which must read fields in exactly the order writeToParcel
 * writes them. Tournament holds lists of Prize, CustomPrize and Rule plus an optional LiveEvent,
 * which holds TicketOffers. LiveEvent and TicketOffer share PARSER to turn start and end strings
 * into lazily cached Dates, and getValidOffers uses them to pick offers open right now.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Tournament implements Parcelable {
    /**
     * Shared by the date getters of LiveEvent and TicketOffer. The pattern has no zone field, so
     * the zone set in the static block below decides how the wall-clock text is read.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static {
        // Runs once at class initialisation, before any getter can parse. Without it, strings
        // would be read in the device's default zone and every Date would shift by the local
        // offset.
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose @Unique
    private String id;
    @Expose
    private String type;
    @Expose
    private String name;
    @Expose
    private String description;
    /**
     * A value above zero is one of the two conditions isCash checks.
     */
    @Expose
    private float cash_fee;
    @Expose
    private int z_fee;
    @Expose
    private float total_cash_prize;
    @Expose
    private int total_z_prize;
    /**
     * Optional in bridge data; it stays 0 when the key is absent or null.
     */
    @Expose
    private int ticketz_prize;
    @Expose
    private List<Prize> prizes;
    @Expose
    private List<CustomPrize> custom_prizes;
    @Expose
    private int max_players;
    @Expose
    private String tutorial_image_url;
    @Expose
    private List<Rule> rules;
    @Expose
    private String turn_based_type;
    @Expose
    private String unlimited_score_type;
    @Expose
    private String unlimited_score_type_message;
    @Expose
    private int entries_required;
    /**
     * Null unless the bridge map has a live_event entry; isLiveEvent and isCash both depend on
     * whether it is null.
     */
    @Expose
    private LiveEvent live_event;
    /**
     * start and end are kept as raw strings; this class never parses them itself.
     */
    @Expose
    private String start;
    @Expose
    private String end;

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes them. If
     * either method is reordered without the other, every later read shifts and returns wrong
     * values. Each list is created empty first so readTypedList has a target to fill.
     */
    private Tournament(Parcel aSource) {
        id = aSource.readString();
        type = aSource.readString();
        name = aSource.readString();
        description = aSource.readString();
        cash_fee = aSource.readFloat();
        z_fee = aSource.readInt();
        total_cash_prize = aSource.readFloat();
        total_z_prize = aSource.readInt();
        ticketz_prize = aSource.readInt();
        prizes = new ArrayList<>();
        aSource.readTypedList(prizes, Prize.CREATOR);
        custom_prizes = new ArrayList<>();
        aSource.readTypedList(custom_prizes, CustomPrize.CREATOR);
        max_players = aSource.readInt();
        tutorial_image_url = aSource.readString();
        rules = new ArrayList<>();
        aSource.readTypedList(rules, Rule.CREATOR);
        turn_based_type = aSource.readString();
        unlimited_score_type = aSource.readString();
        unlimited_score_type_message = aSource.readString();
        entries_required = aSource.readInt();
        // Pairs with writeValue, which records either a null marker or the object's class. A
        // missing live event therefore comes back as null. The class loader lets the parcel find
        // LiveEvent's CREATOR.
        live_event = (LiveEvent)aSource.readValue(LiveEvent.class.getClassLoader());
        start = aSource.readString();
        end = aSource.readString();
    }

    /**
     * Keys read without a guard are expected to be present. Guarded keys stay at the Java default,
     * null or 0, when the key is missing or explicitly null.
     */
    private Tournament(ReadableMap aSource) {
        id = aSource.getString("id");
        type = aSource.getString("type");
        name = aSource.getString("name");
        description = aSource.getString("description");
        // The bridge delivers numbers as double, and the cast narrows them. For example, 2.5 stays
        // exact, but 0.1 becomes the nearest float.
        cash_fee = (float)aSource.getDouble("cash_fee");
        z_fee = aSource.getInt("z_fee");
        total_cash_prize = (float)aSource.getDouble("total_cash_prize");
        total_z_prize = aSource.getInt("total_z_prize");
        // Checks both hasKey and isNull, so a missing key and an explicit null both leave
        // ticketz_prize at 0.
        if (aSource.hasKey("ticketz_prize") && !aSource.isNull("ticketz_prize")) {
            ticketz_prize = aSource.getInt("ticketz_prize");
        }
        // createFromReadableArray returns null for a null array; getPrizes and getCustomPrizes
        // replace that null with an empty list.
        prizes = Prize.createFromReadableArray(aSource.getArray("prizes"));
        custom_prizes = CustomPrize.createFromReadableArray(aSource.getArray("custom_prizes"));
        max_players = aSource.getInt("max_players");
        if (aSource.hasKey("tutorial_image_url") && !aSource.isNull("tutorial_image_url")) {
            tutorial_image_url = aSource.getString("tutorial_image_url");
        }
        rules = Rule.createFromReadableArray(aSource.getArray("rules"));
        if (aSource.hasKey("turn_based_type") && !aSource.isNull("turn_based_type")) {
            turn_based_type = aSource.getString("turn_based_type");
        }
        if (aSource.hasKey("unlimited_score_type") && !aSource.isNull("unlimited_score_type")) {
            unlimited_score_type = aSource.getString("unlimited_score_type");
        }
        if (aSource.hasKey("unlimited_score_type_message") && !aSource.isNull("unlimited_score_type_message")) {
            unlimited_score_type_message = aSource.getString("unlimited_score_type_message");
        }
        if (aSource.hasKey("entries_required") && !aSource.isNull("entries_required")) {
            entries_required = aSource.getInt("entries_required");
        }
        // Only hasKey is checked here. createFromReadableMap returns null when it receives a null
        // map, which leaves isLiveEvent false.
        if (aSource.hasKey("live_event")) {
            live_event = LiveEvent.createFromReadableMap(aSource.getMap("live_event"));
        }
        if (aSource.hasKey("start") && !aSource.isNull("start")) {
            start = aSource.getString("start");
        }
        if (aSource.hasKey("end") && !aSource.isNull("end")) {
            end = aSource.getString("end");
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getCashFee() {
        return cash_fee;
    }

    public int getZFee() {
        return z_fee;
    }

    public float getTotalCashPrize() {
        return total_cash_prize;
    }

    public int getTotalZPrize() {
        return total_z_prize;
    }

    public int getTicketzPrize(){
        return ticketz_prize;
    }

    /**
     * Returns a fresh empty list when the field is null, so callers can iterate without a null
     * check. Items added to that fresh list are not stored in the tournament.
     */
    public List<Prize> getPrizes() {
        return prizes != null ? prizes : new ArrayList<>();
    }

    public List<CustomPrize> getCustomPrizes() { return custom_prizes != null ? custom_prizes : new ArrayList<>(); }

    public int getMaxPlayers() {
        return max_players;
    }

    public String getTutorialImageUrl() {
        return tutorial_image_url;
    }

    public List<Rule> getRules() {
        return rules != null ? rules : new ArrayList<>();
    }

    public String getTurnBasedType(){
        return turn_based_type;
    }

    public String getUnlimitedScoreType() {
        return unlimited_score_type;
    }

    public String getUnlimitedScoreTypeMessage() {
        return unlimited_score_type_message;
    }

    public LiveEvent getLiveEvent() { return live_event; }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isLiveEvent() {
        return live_event != null;
    }

    /**
     * A tournament counts as cash if its fee is positive or it has a live event. For example,
     * cash_fee 0 with a live event gives true, and cash_fee 0 without one gives false.
     */
    public boolean isCash() {
        return cash_fee > 0 || isLiveEvent();
    }

    /**
     * Goes through getCustomPrizes, so a null list counts as zero custom prizes.
     */
    public boolean isCustomPrize() { return getCustomPrizes().size() > 0;}

    public int getEntries_required() {
        return entries_required;
    }

    /**
     * The exact complement of isCash, so for any tournament exactly one of isCash and isZ is true.
     */
    public boolean isZ() {
        return !isCash();
    }

    /* Parcelable Starts */
    @Override
    public int describeContents() {
        // Zero means the parcel contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field: strings, then fees and
        // prizes, the three typed lists, and the live event near the end.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(cash_fee);
        dest.writeInt(z_fee);
        dest.writeFloat(total_cash_prize);
        dest.writeInt(total_z_prize);
        dest.writeInt(ticketz_prize);
        dest.writeTypedList(prizes);
        dest.writeTypedList(custom_prizes);
        dest.writeInt(max_players);
        dest.writeString(tutorial_image_url);
        dest.writeTypedList(rules);
        dest.writeString(turn_based_type);
        dest.writeString(unlimited_score_type);
        dest.writeString(unlimited_score_type_message);
        dest.writeInt(entries_required);
        dest.writeValue(live_event);
        dest.writeString(start);
        dest.writeString(end);
    }

    /**
     * Android finds this static field by name when rebuilding a Tournament. TournamentCategory
     * also passes it to readTypedList.
     */
    public static Parcelable.Creator<Tournament> CREATOR = new Parcelable.Creator<Tournament>() {
        public Tournament createFromParcel(Parcel source) {
            return new Tournament(source);
        }

        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
    /* Parcelable Ends */

    @Nullable
    public static Tournament createFromReadableMap(@Nullable ReadableMap aMap) {
        // Returns null for a null map instead of building an empty Tournament.
        if (aMap == null) {
            return null;
        }
        return new Tournament(aMap);
    }

    @Nullable
    public static ArrayList<Tournament> createFromReadableArray(@Nullable ReadableArray anArray) {
        // Builds one Tournament per array element, in array order. A null array gives null, and an
        // empty array gives an empty list.
        if (anArray == null) {
            return null;
        }
        ArrayList<Tournament> tournaments = new ArrayList<>();

        for (int index = 0; index < anArray.size(); index++) {
            tournaments.add(new Tournament(anArray.getMap(index)));
        }

        return tournaments;
    }

    /**
     * A named prize tied to a finishing position, carrying a description and an estimated value.
     * It orders by position in the same way as Prize.
     */
    public static class CustomPrize implements Parcelable, Comparable<CustomPrize> {

        private String name;
        private int position;
        private String description;
        private float estimated_value;

        private CustomPrize(Parcel aSource) {
            name = aSource.readString();
            position = aSource.readInt();
            description = aSource.readString();
            estimated_value = aSource.readFloat();
        }

        /**
         * All four keys are read without guards; estimated_value is narrowed from double to float.
         */
        private CustomPrize(ReadableMap aSource) {
            name = aSource.getString("name");
            position = aSource.getInt("position");
            description = aSource.getString("description");
            estimated_value = (float)aSource.getDouble("estimated_value");
        }

        @Nullable
        public static CustomPrize createFromReadableMap(@Nullable ReadableMap aMap) {
            if (aMap == null) {
                return null;
            }
            return new CustomPrize(aMap);
        }

        @Nullable
        public static ArrayList<CustomPrize> createFromReadableArray(@Nullable ReadableArray anArray) {
            if (anArray == null) {
                return null;
            }
            ArrayList<CustomPrize> prizes = new ArrayList<>();

            for (int index = 0; index < anArray.size(); index++) {
                prizes.add(new CustomPrize(anArray.getMap(index)));
            }

            return prizes;
        }

        public String getName() { return name; }
        public int getPosition() { return position; }
        public String getDescription() { return description; }
        public float getEstimatedValue() {return estimated_value; }

        @Override
        public int compareTo(@NonNull CustomPrize rhs) {
            // Sorts in ascending order of position. For example, positions 1 and 3 give 1 - 3 =
            // -2, so position 1 comes first; equal positions compare as 0.
            return position - rhs.position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uses the same order as the Parcel constructor: name, position, description,
            // estimated value.
            dest.writeString(name);
            dest.writeInt(position);
            dest.writeString(description);
            dest.writeFloat(estimated_value);
        }

        public static Parcelable.Creator<CustomPrize> CREATOR = new Parcelable.Creator<CustomPrize>() {
            public CustomPrize createFromParcel(Parcel source) {
                return new CustomPrize(source);
            }

            public CustomPrize[] newArray(int size) {
                return new CustomPrize[size];
            }
        };
    }

    /**
     * The cash and z amounts awarded for one finishing position, sorted in ascending order of
     * position.
     */
    public static class Prize implements Parcelable, Comparable<Prize> {
        private float cash_prize;
        private int z_prize;
        private int position;

        private Prize(Parcel aSource) {
            // The read order (cash, z, position) mirrors writeToParcel.
            cash_prize = aSource.readFloat();
            z_prize = aSource.readInt();
            position = aSource.readInt();
        }

        private Prize(ReadableMap aSource) {
            cash_prize = (float)aSource.getDouble("cash_prize");
            z_prize = aSource.getInt("z_prize");
            position = aSource.getInt("position");
        }

        @Nullable
        public static Prize createFromReadableMap(@Nullable ReadableMap aMap) {
            if (aMap == null) {
                return null;
            }
            return new Prize(aMap);
        }

        @Nullable
        public static ArrayList<Prize> createFromReadableArray(@Nullable ReadableArray anArray) {
            if (anArray == null) {
                return null;
            }
            ArrayList<Prize> prizes = new ArrayList<>();

            for (int index = 0; index < anArray.size(); index++) {
                prizes.add(new Prize(anArray.getMap(index)));
            }

            return prizes;
        }

        public float getCashPrize() {
            return cash_prize;
        }

        public int getZPrize() {
            return z_prize;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public int compareTo(@NonNull Prize rhs) {
            // Same subtraction ordering as CustomPrize.compareTo: lower positions sort first.
            return position - rhs.position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(cash_prize);
            dest.writeInt(z_prize);
            dest.writeInt(position);
        }

        public static Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
            public Prize createFromParcel(Parcel source) {
                return new Prize(source);
            }

            public Prize[] newArray(int size) {
                return new Prize[size];
            }
        };
    }

    /**
     * A single name and value string pair taken from the tournament's rules array.
     */
    public static class Rule implements Parcelable {
        private String name;
        private String value;

        private Rule(Parcel source) {
            name = source.readString();
            value = source.readString();
        }

        /**
         * Both keys are read without guards.
         */
        private Rule(ReadableMap source) {
            name = source.getString("name");
            value = source.getString("value");
        }

        @Nullable
        public static Rule createFromReadableMap(@Nullable ReadableMap aMap) {
            if (aMap == null) {
                return null;
            }
            return new Rule(aMap);
        }

        @Nullable
        public static ArrayList<Rule> createFromReadableArray(@Nullable ReadableArray anArray) {
            if (anArray == null) {
                return null;
            }
            ArrayList<Rule> rules = new ArrayList<>();

            for (int index = 0; index < anArray.size(); index++) {
                rules.add(new Rule(anArray.getMap(index)));
            }

            return rules;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /* Parcelable Starts */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }

        public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel source) {
                return new Rule(source);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };
        /* Parcelable Ends */
    }

    /**
     * Data for a live event attached to a tournament. id, entries and minimum_age are boxed
     * Integers so the ReadableMap constructor can keep a bridge null. startedAtDate and endAtDate
     * are caches filled by the date getters and are not written to a parcel.
     */
    public static class LiveEvent implements Parcelable {
        private Integer id;
        private String name;
        private String description;
        private Integer entries;
        private String logo;
        private String start;
        private String end;
        private String event_url;
        private String stream_url;
        private String signup_url;
        private Integer minimum_age;
        private boolean subscribed;
        private boolean user_registered;
        private String share_message;
        private List<TicketOffer> ticket_offers;
        private boolean match_code_required;
        private String match_code_entered;

        private Date startedAtDate;
        private Date endAtDate;

        /**
         * id, entries and minimum_age are read as plain ints. A null entries or minimum_age,
         * written as 0 by writeToParcel, therefore comes back as 0 rather than null. The read
         * order must mirror writeToParcel.
         */
        public LiveEvent(Parcel source) {
            id = source.readInt();
            name = source.readString();
            description = source.readString();
            entries = source.readInt();
            logo = source.readString();
            start = source.readString();
            end = source.readString();
            event_url = source.readString();
            stream_url = source.readString();
            signup_url = source.readString();
            minimum_age = source.readInt();
            // Booleans travel as bytes, and any nonzero byte reads as true.
            subscribed = source.readByte() != 0;
            user_registered = source.readByte() != 0;
            share_message = source.readString();
            ticket_offers = new ArrayList<>();
            source.readTypedList(ticket_offers, TicketOffer.CREATOR);
            match_code_required = source.readByte() != 0;
        }

        public LiveEvent(ReadableMap source) {
            id = source.getInt("id");
            name = source.getString("name");
            description = source.getString("description");
            // isNull is checked first because getInt cannot return null. An entries value of null
            // in the map stays null here.
            entries = source.isNull("entries") ? null
                    : source.getInt("entries");
            logo = source.getString("logo");
            start = source.getString("start");
            end = source.getString("end");
            event_url = source.getString("event_url");
            stream_url = source.getString("stream_url");
            signup_url = source.getString("signup_url");
            minimum_age = source.isNull("minimum_age") ? null
                    : source.getInt("minimum_age");
            subscribed = source.getBoolean("subscribed");
            user_registered = source.getBoolean("user_registered");
            share_message = source.getString("share_message");
            // Null when the ticket_offers array is null, which getValidOffers reads as no offers.
            ticket_offers = TicketOffer.createFromReadableArray(source.getArray("ticket_offers"));
            match_code_required = source.getBoolean("match_code_required");
        }

        @Nullable
        public static LiveEvent createFromReadableMap(@Nullable ReadableMap aMap) {
            if (aMap == null) {
                return null;
            }
            return new LiveEvent(aMap);
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Integer getEntries() {
            return entries;
        }

        /**
         * entries and match_code_entered are the only fields that have setters; every other field
         * is fixed once a constructor finishes.
         */
        public void setEntries( Integer aNumber ){
            entries = aNumber;
        }

        public String getLogo() {
            return logo;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getEvent_url() {
            return event_url;
        }

        public String getStream_url() {
            return stream_url;
        }

        public String getSignup_url() {
            return signup_url;
        }

        public Integer getMinimum_age() {
            return minimum_age;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public boolean isUser_registered() {
            return user_registered;
        }

        public String getShare_message() {
            return share_message;
        }

        public List<TicketOffer> getTicket_offers() {
            return ticket_offers;
        }

        public boolean isMatch_code_required() {
            return match_code_required;
        }

        public String getMatch_code_entered() {
            return match_code_entered;
        }

        /**
         * Neither constructor assigns match_code_entered, so it holds whatever was last passed
         * here, or null if nothing was.
         */
        public void setMatch_code_entered(String match_code_entered) { this.match_code_entered = match_code_entered; }

        /* Parcelable Starts */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(description);
            // null entries and minimum_age are written as 0, because writeInt needs a primitive.
            dest.writeInt(entries != null ? entries : 0);
            dest.writeString(logo);
            dest.writeString(start);
            dest.writeString(end);
            dest.writeString(event_url);
            dest.writeString(stream_url);
            dest.writeString(signup_url);
            dest.writeInt(minimum_age != null ? minimum_age : 0);
            // Booleans are written as 1 or 0 bytes and read back with != 0.
            dest.writeByte((byte) (subscribed ? 1 : 0));
            dest.writeByte((byte) (user_registered ? 1 : 0));
            dest.writeString(share_message);
            dest.writeTypedList(ticket_offers);
            dest.writeByte((byte) (match_code_required ? 1 : 0));
        }

        public static final Parcelable.Creator<LiveEvent> CREATOR = new Parcelable.Creator<LiveEvent>() {
            @Override
            public LiveEvent createFromParcel(Parcel source) {
                return new LiveEvent(source);
            }

            @Override
            public LiveEvent[] newArray(int size) {
                return new LiveEvent[size];
            }
        };
        /* Parcelable Ends */

        public Date getStartDate() {
            // Parses on the first call and then returns the cached Date. Parsing with a
            // ParsePosition returns null instead of throwing when the text does not match. It
            // reads only as far as the pattern, so trailing text after the seconds, such as a
            // fraction or zone suffix, is ignored. A null result is not cached, so the next call
            // parses again.
            if (startedAtDate == null) {
                startedAtDate = PARSER.parse(start, new ParsePosition(0));
            }
            return startedAtDate;
        }

        public Date getEndDate() {
            if (endAtDate == null) {
                // Follows the same lazy-parse and cache rules as getStartDate, applied to end.
                endAtDate = PARSER.parse(end, new ParsePosition(0));
            }
            return endAtDate;
        }


        /**
         * Keeps the offers whose window contains the current moment, inclusive at both ends: start
         * must not be after now, and end must not be before now. For example, an offer that
         * started an hour ago and ends in an hour is kept, while one that ended a minute ago is
         * dropped. Each call builds a new list that keeps the order of ticket_offers.
         */
        public List<TicketOffer> getValidOffers() {
            List<TicketOffer> validateOffers = new ArrayList<>();
            Date currentDate = new Date();
            for (TicketOffer offer: ticket_offers != null ? ticket_offers : new ArrayList<TicketOffer>()) {
                if (offer.getStartDate().compareTo(currentDate) <= 0 &&
                        offer.getEndDate().compareTo(currentDate) >= 0) {
                    validateOffers.add(offer);
                }
            }
            return validateOffers;
        }

        /**
         * One offer inside a live event: an id, title, amount, entry count and a start and end
         * window. Its date getters cache the same way LiveEvent's do.
         */
        public static class TicketOffer implements Parcelable {
            private int id;
            private String title;
            private float amount;
            private String start;
            private String end;
            private int entries;

            private Date startedAtDate;
            private Date endAtDate;

            public TicketOffer(Parcel source) {
                id = source.readInt();
                title = source.readString();
                amount = source.readFloat();
                start = source.readString();
                end = source.readString();
                entries = source.readInt();
            }

            /**
             * Every key is read without a guard, and amount is narrowed from double to float.
             */
            private TicketOffer(ReadableMap source) {
                id = source.getInt("id");
                title = source.getString("title");
                amount = (float)source.getDouble("amount");
                start = source.getString("start");
                end = source.getString("end");
                entries = source.getInt("entries");
            }

            public int getEntries() {
                return entries;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public float getAmount() {
                return amount;
            }

            public String getStart() {
                return start;
            }

            public String getEnd() {
                return end;
            }

            @Nullable
            public static ArrayList<TicketOffer> createFromReadableArray(@Nullable ReadableArray aSource) {

                if (aSource == null) {
                    return null;
                }

                ArrayList<TicketOffer> anArr = new ArrayList<>();

                for (int i = 0; i < aSource.size(); i++) {

                    anArr.add(new TicketOffer(aSource.getMap(i)));

                }

                return anArr;

            }

            /**
             * Parses lazily with the shared PARSER. A failed parse returns null and is retried on
             * the next call.
             */
            public Date getStartDate() {
                if (startedAtDate == null) {
                    startedAtDate = PARSER.parse(start, new ParsePosition(0));
                }
                return startedAtDate;
            }

            public Date getEndDate() {
                if (endAtDate == null) {
                    endAtDate = PARSER.parse(end, new ParsePosition(0));
                }
                return endAtDate;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order mirrors the Parcel constructor: id, title, amount, start, end,
                // entries.
                dest.writeInt(id);
                dest.writeString(title);
                dest.writeFloat(amount);
                dest.writeString(start);
                dest.writeString(end);
                dest.writeInt(entries);
            }

            public static final Parcelable.Creator<TicketOffer> CREATOR = new Parcelable.Creator<TicketOffer>() {
                @Override
                public TicketOffer createFromParcel(Parcel source) {
                    return new TicketOffer(source);
                }

                @Override
                public TicketOffer[] newArray(int size) {
                    return new TicketOffer[size];
                }
            };
        }
    }
}
