/*
 * Formats integers as English ordinals, and numbers as short strings with a K, M or B suffix.
 */
package com.lanravo.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * The last digit picks the suffix, except 11 to 13 within each hundred: 112 gives 112th, 122
     * gives 122nd.
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];
        }
    }

    /**
     * Divides by the largest of 1e9, 1e6 or 1e3 that fits and formats with up to two decimals,
     * rounding down; 1234567 gives 1.23M, and values under 1000 get no suffix.
     */
    public static String formatTicketz(double n) {
        String decimalSeparator = ".";

        DecimalFormat df = new DecimalFormat("#" + decimalSeparator + "##");
        df.setRoundingMode(RoundingMode.DOWN);

        double oneBillion = 1000000000;
        double oneMillion = 1000000;
        double oneThousand = 1000;

        String billionSuffix = "B";
        String millionSuffix = "M";
        String thousandSuffix = "K";

        String prefix = "";
        String numString = "";
        String suffix = "";

        double significantValue = n;

        // The sign is split off so the size checks and rounding work on the magnitude; -1500 gives
        // -1.5K.
        if (significantValue < 0) {
            prefix = "-";
            significantValue = Math.abs(significantValue);
        }

        if (significantValue >= oneBillion) {
            significantValue = significantValue / oneBillion;
            suffix = billionSuffix;

        } else if (significantValue >= oneMillion) {
            significantValue = significantValue / oneMillion;
            suffix = millionSuffix;
        } else if (significantValue >= oneThousand) {
            significantValue = significantValue / oneThousand;
            suffix = thousandSuffix;
        }

        numString = df.format(significantValue);

        // Only strings over four characters that contain the point are cut: two integer digits
        // keep one decimal (12345 gives 12.3K), three drop all decimals (123456 gives 123K).
        if(numString.length() > 4){
            int svi = numString.indexOf(decimalSeparator);
            if(svi != -1){
                if(svi < 3){
                    int numToAdd = 4 - svi;
                    numString = numString.substring(0, svi + numToAdd);
                }else{
                    numString = numString.substring(0, svi);
                }
            }
        }

        return prefix + numString + suffix;
    }
}
