/*
 * Static text helpers for the UI: resource formatting, digit stripping, dashed ID numbers,
 * US-dollar amounts, English ordinal suffixes and relative dates. The only state is a currency
 * format built on first use.
 */
package com.lanravo;

import android.content.Context;

import com.lanravo.android.client.Analytics;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CurrencyFormatter extends Analytics {
    private static NumberFormat currencyFormat = null;

    static {
        new SimpleDateFormat("MMM d, yyyy");
    }

    /**
     * The resource string is a String.format pattern, filled with the given arguments in the
     * default locale.
     */
    public static String formatResource(Context context, int i, Object... objArr) {
        return String.format(context.getResources().getString(i), objArr);
    }

    /**
     * Removes every non-digit, so "a1-b2" gives "12"; null gives an empty string.
     */
    public static String digitsOnly(String str) {
        String str2;
        if (str != null) {
            str2 = str.replaceAll("\\D", "");
        } else {
            str2 = "";
        }
        return str2;
    }

    /**
     * Strips non-digits, then puts dashes after the third and fifth digits where the length
     * allows. "123456789" gives "123-45-6789", "1234" gives "123-4" and "12" stays "12"; null
     * returns null.
     */
    public static String formatSsn(String str) {
        if (str == null) {
            return null;
        }
        String stripped = str.toString().replaceAll("\\D", "");
        if (stripped.length() > 5) {
            return stripped.substring(0, 3) + "-" + stripped.substring(3, 5) + "-" + stripped.substring(5, stripped.length());
        } else if (stripped.length() > 3) {
            return stripped.substring(0, 3) + "-" + stripped.substring(3, stripped.length());
        } else {
            return stripped;
        }
    }

    /**
     * Uses the US currency format, built on the first call and shared after that.
     */
    public static String formatCurrency(double amount) {
        if (currencyFormat == null) {
            currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        }
        String formatted = currencyFormat.format(amount);
        // Whole amounts above 9.99 drop their cents: 12.0 gives "$12", while 12.5 stays "$12.50"
        // and 5.0 stays "$5.00".
        if (amount > 9.99d) {
            formatted = formatted.replaceAll("\\.00", "");
        }
        return formatted;
    }

    /**
     * The 11–13 check comes first because those numbers end in 1–3 but take "th". So 11 gives
     * "th", 21 gives "st", 112 gives "th" and 102 gives "nd".
     */
    public static String ordinalSuffix(int num) {
        switch (num % 100) {
            case 11:
            case 12:
            case 13:
                return "th";
            default:
                switch (num % 10) {
                    case 1:
                        return "st";
                    case 2:
                        return "nd";
                    case 3:
                        return "rd";
                    default:
                        return "th";
                }
        }
    }

    /**
     * Dates more than 432000000 ms (five days) old get M/d/yyyy. Newer ones become "Today",
     * "Yesterday" or a weekday name, using the default time zone and locale. null returns null.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format;
        if (date == null) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        if (today.getTimeInMillis() - date.getTime() > 31536000000L) {
            format = new SimpleDateFormat("M/d/yyyy");
        } else if (today.getTimeInMillis() - date.getTime() > 432000000) {
            format = new SimpleDateFormat("M/d/yyyy");
        } else {
            Calendar postDate = Calendar.getInstance();
            postDate.setTime(date);
            // Comparing only the day of the month works because the date is under 5 days old.
            if (today.get(Calendar.DAY_OF_MONTH) == postDate.get(Calendar.DAY_OF_MONTH)) {
                return "Today";
            }
            // If the post date plus one day lands on today's day number, it was yesterday.
            postDate.add(Calendar.DAY_OF_YEAR, 1);
            // A post from two days ago matches neither day, so its full weekday name, such as
            // "Monday", is returned.
            return today.get(Calendar.DAY_OF_MONTH) == postDate.get(Calendar.DAY_OF_MONTH) ? "Yesterday" : new SimpleDateFormat("EEEE").format(date);
        }
        return format.format(date);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
