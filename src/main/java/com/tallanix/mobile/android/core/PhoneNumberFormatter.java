/*
 * Normalises phone numbers to digits with an optional leading + and splits the part after the
 * country code into blocks of three for display. The one-argument form parses with libphonenumber
 * to find the country code, then hands the international format to the two-argument form, which
 * does the grouping.
 */
package com.tallanix.mobile.android.core;

import com.belmevia.lib.androidlog.Ln;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tallanix.mobile.android.util.Str;

public class PhoneNumberFormatter {

    public static String formatNumber(String number, String countryCode) {
        // Numbers without a leading + come back stripped but ungrouped. Example: +49 151 2345678
        // strips to +491512345678. The country code ends at index 3, and the 10 remaining digits
        // leave 1 over, so +491 stays together and the result is +491512 345 678.
        number = stripInvalidChars(number);
        if (!number.startsWith("+"))
            return number;
        int pos = number.indexOf(countryCode);
        if (pos < 0)
            return number;
        pos += countryCode.length();
        // leading remainder digits stay attached so the rest splits into groups of three
        pos += (number.length() - pos) % 3;
        String rest = number.substring(pos);
        StringBuilder res = new StringBuilder();
        res.append(number.substring(0, pos));
        for (int i = 0; i < rest.length(); i += 3) {
            int end;
            if (i + 3 > rest.length())
                end = rest.length();
            else
                end = i + 3;
            res.append(rest.substring(i, end));
            if (end < rest.length())
                res.append(" ");
        }
        return res.toString();
    }

    public static String formatNumber(String number) {
        if (Str.isEmpty(number))
            return number;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            // With a null region, parsing requires a leading + and a country code; any other input
            // throws, and the input is returned unchanged.
            phoneNumber = phoneUtil.parse(number, null);
        } catch (NumberParseException e) {
            Ln.w("c2app", "* * * Warning: PhoneNumberFormatter.formatNumber() - not a number: %s", number);
            return number;
        }
        number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        return formatNumber(number, "" + phoneNumber.getCountryCode());
    }

    private static String stripInvalidChars(String number) {
        if (number == null)
            return "";
        number = number.trim();
        if (number.startsWith("+"))
            return "+" + number.substring(1).replaceAll("[^0-9]", "");
        return number.replaceAll("[^0-9]", "");
    }
}
