/*
 * Works out which country and area an international number belongs to. locate normalizes the
 * number and requires a leading '+'. It then matches the shortest registered country code from
 * CountryRegistry and asks the CountryProvider for the longest matching area code after it. That
 * lookup runs either inline or on an AreaLookupThread that reports through AreaCallback.
 * Deserialization of country data is coordinated through deserializeLock and SCCountry's static
 * state. When the number's country differs from the last deserialized one, a running
 * deserialization is stopped and awaited, and the area lookup is skipped while one is still
 * running.
 */
package com.belmevia.sdk.phone;

import android.content.Context;
import android.os.Process;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.phone.number.country.CountryDataProvider;
import com.belmevia.sdk.phone.number.country.CountryProvider;
import com.belmevia.sdk.phone.number.country.CountryRegistry;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

public class PhoneNumberLocator {
    /**
     * Called on the lookup thread rather than the caller's, with the normalized number and a null
     * area when none matched.
     */
    public static interface AreaCallback {
        void onExtractAreaFinished(String phoneNumber, SCArea area);
    }

    /**
     * Unlike PhoneNumberConverter, this set has no '#', so normalized numbers hold only digits and
     * an optional leading '+'.
     */
    private static String allowedChars = "+0123456789";

    private static PhoneNumberLocator instance = new PhoneNumberLocator(
            CountryDataProvider.getInstance());
    private static Object lock = new Object();
    private static long lastCode = -1;
    /**
     * The monitor that awaitDeserialization waits on and that is handed to the provider when a
     * deserialization is stopped.
     */
    private static Object deserializeLock = new Object();

    public static PhoneNumberLocator getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    public PhoneNumberLocator(CountryProvider provider) {
        assert provider != null;
        this.provider = provider;
    }

    private CountryProvider provider;
    /**
     * Set by each locate call that matches a country, even when the area lookup is then skipped.
     */
    private SCCountry lastCountry = null;

    /**
     * Returns nothing: it stops a running deserialization through the provider and blocks in
     * awaitDeserialization until that has ended.
     */
    private synchronized void getCountry() {
        if (provider != null) {
            if (SCCountry.isDeserializationRunning()) {
                provider.stopDeserialization(deserializeLock);
                awaitDeserialization();
            }
        }
    }

    public SCPhoneNumberLocation locate(Context context, String phoneNumber) {
        return locate(context, phoneNumber, (AreaCallback) null);
    }

    public SCCountry getLastCountry() {
        return lastCountry;
    }

    private class AreaLookupThread extends Thread {
        private Context context;
        private String number;
        private int offset;
        private SCCountry country;
        private AreaCallback callback;

        public AreaLookupThread(Context context, String number, int offset,
                                SCCountry country, AreaCallback callback) {
            super();
            this.context = context;
            this.number = number;
            this.offset = offset;
            this.country = country;
            this.callback = callback;
        }

        @Override
        public void run() {
            // On Android positive values lower the priority, so the lookup runs one step below the
            // default.
            Process.setThreadPriority(1);
            SCArea area = findArea(context, number, offset, country);
            if (callback != null) {
                callback.onExtractAreaFinished(number, area);
            }
        }
    }



    /**
     * Returns at once when no deserialization is running; otherwise blocks on deserializeLock
     * until it has finished. An interrupt is printed and the method returns.
     */
    public void awaitDeserialization() {
        synchronized (deserializeLock) {
            try {
                // wait releases deserializeLock while blocked, and the loop re-checks the flag
                // after every wake-up, including spurious ones.
                while (SCCountry.isDeserializationRunning()) {
                    deserializeLock.wait();
                }
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as PhoneNumberConverter.stripInvalidChars without '#': "+1 (212) 555-0100" becomes
     * "+12125550100", and a '+' after the first kept character is dropped.
     */
    public static String normalizeNumber(String in) {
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

    public SCPhoneNumberLocation locate(Context context, String phoneNumber,
                                        AreaCallback callback) {
        final String phoneNumberx = normalizeNumber(phoneNumber);
        SCPhoneNumberLocation loc = new SCPhoneNumberLocation();

        // Numbers whose normalized form lacks a leading '+' give null rather than an empty
        // location.
        if (!hasPlusPrefix(phoneNumberx))
            return null;

        Out<Integer> offset = new Out<Integer>();
        SCCountry country = findCountry(context, phoneNumberx, offset);
        if (country == null) {
            // An unmatched country still yields a location object, with neither country nor area
            // set.
            return loc;
        }

        // For code 1, a repeated '1' after the code is skipped: "+112125550100" matches code 1 at
        // offset 2, sees '1' there and starts the area search at offset 3.
        if (country.getCode() == 1 && offset.value < phoneNumberx.length()) {
            if (phoneNumberx.charAt(offset.value) == '1') {
                // Just ignore the extra '1'
                offset.value++;
            }
        }

        loc.country = country;
        lastCountry = country;

        // Only a country different from the one deserialized last makes this call stop and await a
        // running deserialization.
        if (country.getCode() != SCCountry.getLastDesrialization()) {
            getCountry();
        }

        // While a deserialization is still running, the area stays unset and no lookup thread is
        // started.
        if (!SCCountry.isDeserializationRunning()) {
            if (callback == null) {
                loc.area = findArea(context, phoneNumberx, offset.value, country);
            } else {
                startAreaLookup(context, phoneNumberx, offset.value, country,
                        callback);
            }
        }

        return loc;
    }

    private static boolean isAllowedChar(char c) {
        return allowedChars.contains("" + c);
    }

    private void startAreaLookup(Context context, String phoneNumber,
                                 int offset, SCCountry country, AreaCallback callback) {
        AreaLookupThread t = new AreaLookupThread(context, phoneNumber, offset,
                country, callback);
        t.start();
    }

    /**
     * Tries area codes of one to nine digits from offset and keeps the longest one the provider
     * knows; for "+4420712345" at offset 3 it tries 2, 20, 207 and so on. Nine digits always fit
     * an int, and parseInt drops leading zeros, so "020" would be looked up as 20. A null country
     * or an offset past the end gives null.
     */
    public SCArea findArea(Context context, String phoneNumber, int offset,
                           SCCountry country) {
        SCArea area = null;
        if (country != null && offset <= phoneNumber.length()) {

            // Load the country data even when no area digits follow
            if (offset == phoneNumber.length()) {
                provider.findCountry(context, country.getCode());
            }

            int x = offset;
            while (x < phoneNumber.length() && x <= (offset + 8)) {
                x++;
                int areaCode = Integer.parseInt(phoneNumber.substring(offset, x));
                SCArea tmpArea = provider.findArea(context, country.getCode(),
                        areaCode);
                if (tmpArea != null) {
                    area = tmpArea;
                }
            }
        }
        return area;
    }

    /**
     * Tries codes of one to four digits after the '+' and returns the first, so shortest,
     * registered one, setting offset to the index just past it. For "+4420...", it checks 4, then
     * 44, and a match at 44 sets offset to 3. No match within four digits, a bare "+", or no '+'
     * give null and leave offset unchanged.
     */
    public SCCountry findCountry(Context context, String phoneNumber,
                                 Out<Integer> offset) {
        if (!hasPlusPrefix(phoneNumber)) {
            //only support E164 and NON-E164 is prefixed with plus
            return null;
        }

        // The '+' was checked on the raw input, so " +44" is rejected even though normalizing
        // would remove the space.
        String phoneNumberx = normalizeNumber(phoneNumber);
        int x = 1;
        while (x < phoneNumberx.length()) {
            if (x > 4) {
                return null;
            }

            x++;
            int countryCode = Integer.parseInt(phoneNumberx.substring(1, x));
            SCCountry country = CountryRegistry.getInstance().findByCode(
                    context, countryCode);
            if (country != null) {
                // at the moment we set the offset to the first digit of the area code.
                if (offset != null) {
                    offset.value = x;
                }

                return country;
            }
        }

        return null;
    }

    private boolean hasPlusPrefix(String phoneNumber) {
        return phoneNumber != null && phoneNumber.startsWith("+");
    }

    public CountryProvider getProvider() {
        return provider;
    }
}
