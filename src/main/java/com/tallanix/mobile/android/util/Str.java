package com.tallanix.mobile.android.util;

import android.telephony.SmsMessage;
import android.util.Patterns;

/**
 * String checks and conversions of the app.
 */
public class Str {

    public static boolean isEmpty(final CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String toSafeString(final Object o) {
        return o == null ? "" : o.toString();
    }

    /** A phone number: an optional leading +, then digits and separators, with at least three digits. */
    public static boolean isPhonenumber(final String s) {
        return s != null && s.matches("\\+?[0-9 ()\\-/.]+") && countDigits(s) >= 3;
    }

    public static boolean isEmail(final String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isLonger(final String s, final int length) {
        return s != null && s.length() > length;
    }

    public static int countDigits(final String s) {
        int count = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /** First letter upper case. */
    public static String cap(final String s) {
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static long toLong(final String s, final long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInteger(final String s, final int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Cut to at most maxLength characters, ending in "..." when cut. */
    public static String toEclipseString(final String s, final int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /** True when a character lies outside the GSM 7-bit range, so an SMS must go as UCS-2. */
    public static boolean isWideString(final String s) {
        return s != null && SmsMessage.calculateLength(s, false)[3] == SmsMessage.ENCODING_16BIT;
    }

    public static boolean isPositiveInteger(final String s) {
        return s != null && s.matches("[0-9]+") && toLong(s, 0) > 0;
    }
}
