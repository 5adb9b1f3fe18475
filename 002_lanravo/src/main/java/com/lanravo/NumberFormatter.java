/*
 * Turns numbers into short decimal strings with up to five fraction digits, cut off rather than
 * rounded on API 9 and later, so 1.234567 gives "1.23456".
 */
package com.lanravo;

import android.os.Build;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class NumberFormatter {
    /**
     * One instance shared by all callers. "0.#####" drops trailing zeros, so 2.50 gives "2.5".
     */
    private static DecimalFormat formatter = new DecimalFormat("0.#####");

    public static String format(double d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            formatter.setRoundingMode(RoundingMode.DOWN);
        }
        return formatter.format(d);
    }

    public static String format(Object o) {
        double d;
        if (o == null) {
            return "Unknown";
        }
        String formatThis = String.valueOf(o);
        if (formatThis == null) {
            return "Unknown";
        }
        // Parses the object's text form, so Integer 3 gives "3" and a non-numeric string throws
        // NumberFormatException.
        d = Double.valueOf(formatThis).doubleValue();
        return format(d);
    }
}
