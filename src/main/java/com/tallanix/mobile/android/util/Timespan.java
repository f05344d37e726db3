/*
 * Splits a millisecond duration into hours, minutes, seconds and millis, and formats it as
 * zero-padded "HH:MM:SS" or "MM:SS", optionally followed by millis.
 */
package com.tallanix.mobile.android.util;

public class Timespan {
    private long _hours;
    private long _minutes;
    private long _seconds;
    private long _millis;

    public Timespan(long time) {
        // Negative input leaves every field at 0.
        if (time < 0) {
            return;
        }

        // For example, 3723456 ms gives 1 h, 2 min (123456 ms left), 3 s, 456 ms.
        _hours = time / 3600000;
        long remaining = time % 3600000;
        _minutes = remaining / 60000;
        remaining = remaining % 60000;
        _seconds = remaining / 1000;
        _millis = remaining % 1000;
    }

    public long getHours() {
        return _hours;
    }

    public long getMinutes() {
        return _minutes;
    }

    public long getSeconds() {
        return _seconds;
    }

    public long getMillis() {
        return _millis;
    }

    @Override
    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean include_millis) {
        return toString(true, include_millis);
    }

    /**
     * When hours are excluded they are dropped entirely, and only the minute remainder is shown.
     */
    public String toString(boolean include_hours, boolean include_millis) {
        long s = _seconds;

        if (include_millis == false) {
            // Rounds half up by rebuilding with one more whole second, so 59 s 500 ms prints as
            // "01:00".
            if (_millis >= 500) {
                return new Timespan(((_hours * 60 + _minutes) * 60 + _seconds + 1) * 1000)
                        .toString(include_hours, false);
            }
        }

        String mm;

        if (_hours < 10) {
            mm = "0" + _hours;
        } else {
            mm = "" + _hours;
        }

        String ss;
        if (_minutes < 10) {
            ss = "0" + _minutes;
        } else {
            ss = "" + _minutes;
        }

        String sss;
        if (s < 10) {
            sss = "0" + s;
        } else {
            sss = "" + s;
        }
        StringBuilder sb = new StringBuilder();
        if(include_hours)
            sb.append(mm).append(":").append(ss).append(":").append(sss);
        else
            sb.append(ss).append(":").append(sss);

        if(include_millis) {
            sss = "";
            // Millis are padded to three digits and appended directly after the seconds.
            if(_millis < 10) {
                sss = "00" + _millis;
            } else if(_millis < 100) {
                sss = "0" + _millis;
            } else {
                sss = "" + _millis;
            }
            sb.append(sss);
        }

        return sb.toString();
    }
}
