/*
 * Models a push notification as a title, a body, icons and an optional deep link. parsePush builds
 * it from a push data map, and it moves between components as a Parcelable. parsePush reads the
 * host of deepLinkUrl into action and maps each known Type host onto a Navigation page name,
 * leaving navigation null for any other host. Writing to and reading from a Parcel follow one
 * fixed field order.
 */
package com.lanravo.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PushMessage implements Parcelable {
    /**
     * This is a paired down version of all the possible deep links for pushes.
     */
    public static class Type {
        public static final String SHOW_LEADERBOARDS = "showLeaderboards";
        public static final String SHOW_STORE = "showStore";
        public static final String SHOW_TROPHIES = "showTrophies";
        public static final String SHOW_INVITE_FRIENDS = "showInviteFriend";
        public static final String SHOW_MATCH = "matchSelect";
        public static final String GET_PROMO = "redeemPromoCode";
    }

    /**
     * Page names stored in navigation; parsePush sets each one for exactly one Type value.
     */
    public static class Navigation {
        public static final String STORE = "store";
        public static final String LEADERBOARD = "leaderboard";
        public static final String TOURNAMENT = "tournament";
        public static final String TROPHY = "trophies";
        public static final String INVITE = "invite";
        public static final String PROMO = "promo";
    }

    /**
     * After parsePush this holds the deep-link host, or an empty string when there is no deep link
     * or the link has no host.
     */
    public String action;
    public String id;
    public int icon;
    public int smallIcon;
    public String title;
    public String message;
    /**
     * Holds the value from the webhook integration that routes to a screen inside of the
     * Lanravo App. Example Values:
     * <p/>
     * Prefix: See Type.*
     * <pre>
     *     lanravo://[prefix] e.g.
     *     lanravo://showLeaderboards
     *     lanravo://matchSelect?matchCash=0_25&matchId=1234&confirm=false
     * </pre>
     */
    public String deepLinkUrl = "";
    /**
     * Holds the value of the Push Message destination to a specific page.  See Navigation.* for values.
     */
    public String navigation;

    public PushMessage(String action) {
        this.action = action;
    }

    public static PushMessage parsePush(Context context, Map<String, String> push) {
        PushMessage message = new PushMessage("");
        // On NameNotFoundException the stack trace is printed and both icons stay 0, which
        // handleLanravoPush later replaces with the application icon.
        try {
            int iconId = context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
            message.icon = iconId;
            message.smallIcon = iconId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        message.title = push.get("title");
        message.message = push.get("message");
        message.id = "";
        // Only a deepLinkUrl key sets action and navigation. Without it, deepLinkUrl keeps its
        // empty default and action stays empty.
        if (push.keySet().contains("deepLinkUrl")) {
            message.deepLinkUrl = push.get("deepLinkUrl");
            Uri uri = Uri.parse(message.deepLinkUrl);
            String host = uri.getHost();
            message.action = host != null ? host : "";

            // A URL with no host leaves the action "". Unknown hosts leave navigation null.
            switch (message.action) {
                case Type.SHOW_STORE:
                    message.navigation = Navigation.STORE;
                    break;
                case Type.SHOW_LEADERBOARDS:
                    message.navigation = Navigation.LEADERBOARD;
                    break;
                case Type.SHOW_INVITE_FRIENDS:
                    message.navigation = Navigation.INVITE;
                    break;
                case Type.SHOW_MATCH:
                    message.navigation = Navigation.TOURNAMENT;
                    break;
                case Type.SHOW_TROPHIES:
                    message.navigation = Navigation.TROPHY;
                    break;
                case Type.GET_PROMO:
                    message.navigation = Navigation.PROMO;
                    break;
                default:
                    break;
            }


        }
        return message;
    }

    @Override
    public String toString() {
        // For example, action showStore, an empty id and navigation store print as showStore[]:
        // store.
        return String.format("%s[%s]: %s", action, id, navigation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel exactly: action, id, icon, smallIcon, title,
        // message, navigation, deepLinkUrl. Changing one side alone shifts every later value.
        dest.writeString(action);
        dest.writeString(id);
        dest.writeInt(icon);
        dest.writeInt(smallIcon);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(navigation);
        dest.writeString(deepLinkUrl);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PushMessage> CREATOR
            = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            String action = in.readString();
            // The action is read first because the constructor needs it; the other fields follow
            // the order used by writeToParcel.
            PushMessage msg = new PushMessage(action);
            msg.id = in.readString();
            msg.icon = in.readInt();
            msg.smallIcon = in.readInt();
            msg.title = in.readString();
            msg.message = in.readString();
            msg.navigation = in.readString();
            msg.deepLinkUrl = in.readString();
            return msg;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

}
