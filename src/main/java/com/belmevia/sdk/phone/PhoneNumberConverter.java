/*
 * Turns user-entered phone numbers into an international form. It strips every character except
 * digits, '#' and one leading '+', then adds the country prefix or expands a leading trunk or
 * international access prefix. The static block builds a shared default instance from the detected
 * device country, and getDefaultInstance returns it. Codes set on that instance later are
 * published through defaultCodeHolder. convert stores includePlus in a field that getCountryPrefix
 * reads, so the convert, applyDefaultPrefix, expandTrunkPrefix, getCountryPrefix path runs under
 * the instance lock.
 */
package com.belmevia.sdk.phone;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.EventDispatcher;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;

public class PhoneNumberConverter {
    /**
     * For any format other than E164, convert returns null once a country code is set.
     */
    private final NumberFormat2 format;
    /**
     * Holds the bare digits of the calling code without '+'. When null, convert returns the
     * stripped input without a prefix, and getCountryCode fills it lazily.
     */
    private String countryCode;

    public PhoneNumberConverter(NumberFormat2 format, String defCountryCode) {
        Ln.d("fc_tmp", "PhoneNumberConverter - defaultCountryCode() - %s", defCountryCode);
        assert format != null;
        this.format = format;
        setCountryCode(defCountryCode);
    }

    /**
     * Returns the found nonzero country code, also handed to SCCoreFacade as its default, else 44.
     */
    private int findBestFitCountryCode() {
        int code = 44;
        final SCCountry country = SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context());
        if (country != null && country.getCode() != 0) {
            code = country.getCode();
            SCCoreFacade.instance().setDefaultCountryCode("" + country.getCode());
        }

        Ln.d("fc_tmp", "PhoneNumberConverter.findBestFitCountryCode() - country: %s -> code: %d",
                country, code);

        return code;
    }

    /**
     * Receives each code set on the default instance after the static block has assigned it; codes
     * set on other instances are not published.
     */
    public static EventDispatcher<String> getDefaultCodeHolder() {
        return defaultCodeHolder;
    }


    /**
     * Keeps only characters found in allowedChars, and drops a '+' once anything has been kept.
     * For example, "(0)20 +44" becomes "02044". Null or empty input yields "".
     */
    public static String stripInvalidChars(String in) {
        if (StringUtil2.isEmpty(in)) {
            return "";
        }

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < in.length(); ++i) {
            char c = in.charAt(i);
            if (isAllowedChar(c)) {
                if (c != '+' || b.length() == 0) {
                    b.append(c);
                }
            }
        }

        return b.toString();
    }

    public static PhoneNumberConverter getDefaultInstance() {
        return defaultInstance;
    }


    public void setCountryCode(String code) {
        // A leading '+' is removed so the stored code is bare digits, e.g. "+49" becomes "49";
        // getCountryPrefix adds the plus back when includePlus is set.
        if (code != null && code.startsWith("+")) {
            code = code.substring(1);
        }
        this.countryCode = code;
        // During construction in the static block, defaultInstance is still null, so the first
        // code is not published; the comparison only matches on later calls.
        if (this == defaultInstance) {
            defaultCodeHolder.publish(code);
        }
    }

    /**
     * Example with code "49" and includePlus true: "1701234" becomes "+491701234", "+331234" is
     * returned as is, and input starting with '0' goes to expandTrunkPrefix.
     */
    private String applyDefaultPrefix(String in, boolean keepUnprefixed) {
        if (StringUtil2.isEmpty(in)) {
            // When nothing is left after stripping, keepUnprefixed chooses between an empty result
            // and the bare prefix such as "+49".
            return keepUnprefixed ? "" : getCountryPrefix();
        }

        if (in.startsWith("+")) {
            return in;
        } else if (in.charAt(0) == '0') {
            // This is a national number with a prefix
            return expandTrunkPrefix(in);
        } else {
            return getCountryPrefix() + in;
        }
    }

    public String getCountryCode() {
        if (countryCode == null) {
            Ln.d("fc_tmp",
                    "PhoneNumberConverter.getDefaultCountryCode() - no default country set -> finding best fit...");
            // Caches the found code, so the SCCoreFacade lookup runs again only after the code has
            // been set back to null.
            countryCode = "" + findBestFitCountryCode();
        }
        return StringUtil2.nullToEmpty(countryCode);
    }

    public String convert(String in) {
        return convert(in, true);
    }

    public synchronized String convert(String in, boolean includePlus) {
        return convert(in, includePlus, false);
    }

    public synchronized String convert(String in, boolean includePlus,
                                       boolean keepUnprefixed) {
        // includePlus is kept in a field for getCountryPrefix to read, which is why the converting
        // overloads are synchronized. A concurrent call with a different flag would otherwise
        // change the prefix mid-conversion.
        this.includePlus = includePlus;
        in = stripInvalidChars(in);

        // Reads the field rather than getCountryCode, so a null code skips prefixing instead of
        // starting the best-fit lookup.
        if (countryCode == null) {
            return in;
        }

        switch (format) {
            case E164:
                return applyDefaultPrefix(in, keepUnprefixed);
            default:
                return null;
        }
    }

    private String expandTrunkPrefix(String number) {
        if (number.charAt(0) != '0' || countryCode == null) {
            return number;
        }

        // Numbers shorter than internationalPrefixLength + 1, i.e. three characters, such as "01",
        // are returned unchanged.
        if (number.length() < (internationalPrefixLength + 1)) {
            return number;
        }

        // For country code "1", "011" is treated as the international access prefix: "011441234"
        // becomes "+441234".
        if (countryCode.equals("1") && number.length() > 2
                && number.startsWith("011")) {
            number = "+" + number.substring(3);
            return number;
        } else if (number.charAt(1) == '0') {
            number = "+" + number.substring(internationalPrefixLength);
            return number;
        }
        // A single leading '0' is treated as a trunk prefix and replaced by the country prefix, so
        // code "44" turns "02071234" into "+442071234".
        number = getCountryPrefix() + number.substring(1);
        return number;
    }

    private String getCountryPrefix() {
        String cc = !StringUtil2.isEmpty(countryCode) ? countryCode : "1";
        // An empty code falls back to "1"; with includePlus false the prefix is the bare code.
        cc = includePlus ? ("+" + cc) : cc;
        return cc;
    }

    private static boolean isAllowedChar(char c) {
        return allowedChars.contains("" + c);
    }

    /**
     * Length of the "00" access prefix; it also sets the three-character minimum in
     * expandTrunkPrefix. Being declared above the static block, it is already initialized when
     * that block runs.
     */
    private static int internationalPrefixLength = 2;
    private static String allowedChars = "+0123456789#";
    private static PhoneNumberConverter defaultInstance;

    // Default country code from the detected device country, falling back to 44
    static {
        SCCountry country;
        String code;
        // detectCountry is only called when the SDK context is available; a null country or a code
        // of 0 also selects the fallback.
        if (C2CallSdk.context() != null
                && (country = DeviceExtra.detectCountry(C2CallSdk.context(), (Out) null)) != null
                && country.getCode() != 0) {
            code = "" + country.getCode();
        } else {
            code = "44";
        }
        defaultInstance = new PhoneNumberConverter(NumberFormat2.E164, code);
    }

    /**
     * Initialized after the static block in textual order, so it is still null while
     * defaultInstance is being constructed.
     */
    private static EventDispatcher<String> defaultCodeHolder = new EventDispatcher<String>();
    private boolean includePlus = true;

}
