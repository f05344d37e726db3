package com.belmevia.sdk.pub.util;

/**
 * Simple time duration helper class.
 *
 */
public class SCDuration {

    private long _hours;
    private long _minutes;
    private long _seconds;
    private long _millis;

    /**
     * Creates a new duration instance.
     *
     * @param durationInMillis The duration in millis.
     */
    public SCDuration(long durationInMillis) {
        // A negative duration leaves every field at 0.
        if (durationInMillis < 0)
            return;

        // For example, 3723456 ms gives 1 h, then the remainder 123456 gives 2 min, 3456 gives 3
        // s, and 456 ms are left.
        _hours = durationInMillis / 3600000;
        durationInMillis %= 3600000;

        _minutes = durationInMillis / 60000;
        durationInMillis %= 60000;

        _seconds = durationInMillis / 1000;
        durationInMillis %= 1000;


        _millis = durationInMillis;
    }

    /**
     * Gets the hours count.
     *
     * @return The hours count
     */
    public long getHours() {
        return _hours;
    }

    /**
     * Gets the milliseconds count.
     *
     * @return The milliseconds count
     */
    public long getMillis() {
        return _millis;
    }

    /**
     * Gets the minutes count.
     *
     * @return The minutes count
     */
    public long getMinutes() {
        return _minutes;
    }

    /**
     * Gets the seconds count.
     *
     * @return The seconds count
     */
    public long getSeconds() {
        return _seconds;
    }

    /**
     * Formats the duration as a minute/seconds String (MM:SS).
     */
    @Override
    public String toString() {
        // Hours are left out, so 1 h 2 min 3 s shows as "02:03".
        return toString(false, false);
    }

    /**
     * Formats the duration as a hours/minute/seconds String (HH:MM:SS),
     * optionally followed by the zero-padded milliseconds.
     */
    public String toString(boolean showMillis) {
        return toString(true, showMillis);
    }

    public String toString(boolean showHours, boolean showMillis) {
        // Values are padded to at least two digits but never cut, so 100 hours shows as "100".
        final String hours = _hours < 10 ? "0" + _hours : "" + _hours;
        final String minutes = _minutes < 10 ? "0" + _minutes : "" + _minutes;
        final String seconds = _seconds < 10 ? "0" + _seconds : "" + _seconds;
        final StringBuilder builder = new StringBuilder();
        if (showHours) {
            builder.append(hours).append(":");
        }
        builder.append(minutes).append(":").append(seconds);
        if (showMillis) {
            // Milliseconds are padded to three digits and appended with no separator. For example,
            // 1 h 2 min 3 s 5 ms gives "01:02:03005".
            final String millis = _millis < 10 ? "00" + _millis : _millis < 100 ? "0"
                    + _millis : "" + _millis;
            builder.append(millis);
        }
        return builder.toString();
    }
}
