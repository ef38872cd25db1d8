/*
 * Static text helpers: Java-style escaping and unescaping, a comparison that treats null and empty
 * as equal, and count formatting. Counts come out in short abbreviated form such as 1.3k or 2.5m,
 * or in full US grouping, and a singular or plural string resource is picked by the count.
 */
package com.zennerix.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class PPTextUtils {

    public static String encodeUTF8String(final String rawString) {
        if (rawString == null) return null;

        // Non-ASCII characters become backslash-u escapes, and quotes and backslashes are escaped;
        // decodeUTF8EncodedString reverses this. Null passes through unchanged.
        return StringEscapeUtils.escapeJava(rawString);
    }

    public static String decodeUTF8EncodedString(final String encodedString) {
        if (encodedString == null) return null;

        return StringEscapeUtils.unescapeJava(encodedString);
    }

    public static boolean equals(final String str1, final String str2) {
        // Two null or empty values count as equal, so null and "" return true; otherwise the
        // strings must match exactly.
        if (!TextUtils.isEmpty(str1) || !TextUtils.isEmpty(str2))
        {
            if(!TextUtils.equals(str1, str2)) {
                return false;
            }
        }
        return true;
    }

    public static String getPPNumberString(final Context context, final int singularStringResId, final int pluralStringResId, final long number) {
        final String numberString = PPTextUtils.numberToString(number);

        // Only exactly 1 takes the singular; 0 and larger counts use the plural string.
        if (number == 1) {
            return context.getString(singularStringResId, numberString);
        } else {
            return context.getString(pluralStringResId, numberString);
        }
    }

    /**
     * Converts a positive number to a string with an abbreviation and one place after decimal if necessary, e.g.
     * 1M = 1 million
     *
     * @param number
     */
    public static String numberToString(final long number) {
        if (number < 1000) {
            return Long.toString(number);
        } else if (number < 1000000) {
            long first = number / 1000;
            // Tenths digit, bumped by one when the tens-and-units part is 50 or more. For 1250,
            // first is 1 and second is 2+1=3, giving "1.3k".
            long second = (number % 1000) / 100 + (((number % 100) < 50) ? 0 : 1);
            // A tenth rounded up to 10 carries into the whole part. For 1960, second is 9+1=10,
            // giving "2k"; 999950 carries to 1000 and returns "1m".
            if (second == 10) {
                ++first;
                second = 0;
            }
            if (first == 1000) {
                return "1m";
            }
            return first + (second > 0 ? "." + second + "k" : "k");
        } else if (number < 1000000000) {
            long first = number / 1000000;
            // Same rounding one scale up: for 2450000, first is 2 and second is 4+1=5, giving
            // "2.5m".
            long second = (number % 1000000) / 100000 + (((number % 100000) < 50000) ? 0 : 1);
            if (second == 10) {
                ++first;
                second = 0;
            }
            if (first == 1000) {
                return "1b";
            }
            return first + (second > 0 ? "." + second + "m" : "m");
        } else {
            return "1b+";
        }
    }

    public static String stringFromCount(final int number, final boolean fullNumbers) {
        // Negative counts show "###" and zero shows "No"; positive counts take the long or short
        // form.
        if (number < 0) {
            return "###";
        } else if (number == 0) {
            return "No";
        } else if (fullNumbers) {
            return numberToLongString(number);
        } else {
            return numberToString(number);
        }
    }

    public static String numberToLongString(final long number) {
        DecimalFormat myFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        myFormat.applyPattern("#,###");

        return myFormat.format(number);
    }
}
