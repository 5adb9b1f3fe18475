package com.lanravo.tracking;

import android.content.Context;

import com.kochava.android.tracker.Feature;
import com.lanravo.util.LanravoPreferences;

import java.util.HashMap;

/**
 * Tracks user purchase events and user identities with Kochava
 */
public class TrackManager {

    private static String SKZ_KOCHAVA_EVENT_DEPOSIT = "deposit";
    private static String SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE = "virtual_purchase";
    private static String SKZ_KOCHAVA_IDENTITY_USERID     = "lanravo_userId";
    private static String SKZ_KOCHAVA_PARTNER_NAME = "lanravo";
    private static String SKZ_KOCHAVA_GAME_ID = "partnerId";

    /**
     * Single shared tracker. Every send method does nothing until initTracker has run.
     */
    private static Feature kTracker = null;

    public static void initTracker(Context context) {

        // Later calls are ignored, so the game id from the first context is the one kept.
        if (null != kTracker) {
            return;
        }
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("partner_name", SKZ_KOCHAVA_PARTNER_NAME);
        dataMap.put(SKZ_KOCHAVA_GAME_ID , LanravoPreferences.instance(context).getGameId());
        kTracker = new Feature(context, dataMap); //init Kochava Tracker
    }
    /*
    * Call sendIdentityLinkEvent to link the Lanravo user id
    * with the Kochava tracker.
    */
    public static void sendIdentityLinkEvent(String userID) {
        //    validate parameters
        if ((null == kTracker) || (null == userID) || (userID.length() == 0)) {
            // Null or empty user ids are dropped silently.
            return;
        }

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put(SKZ_KOCHAVA_IDENTITY_USERID, userID);
        kTracker.linkIdentity(dataMap);
    }

    /*
     * sendDepositAmountEvent tracks the amount that a Lanravo
         * player deposited.
         * This value is part of a recorded "deposit" event in Kochava
         */
    public static void sendDepositAmountEvent(String depositAmount) {

    //    validate parameters
        if (null == kTracker) {
            return;
        }
        // The amount is passed through as a string, with no check.
        kTracker.event(SKZ_KOCHAVA_EVENT_DEPOSIT, depositAmount);
    }

    /*
     * sendVirtualPurchaseEvent tracks a Lanravo player's purchase of a Lanravo
         * item. This value is part of a recorded "virtual_purchase" event in
         * Kochava. The item's id is sent instead of a monetary value.
         */
    public static void sendVirtualPurchaseEvent(String offerId) {
        //    validate parameters
        if (null == kTracker) {
            return;
        }
        kTracker.event(SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE, offerId);
    }

}
