/*
 * Maps the numeric codes -1 to 2 to video support levels, falling back to None for anything
 * unreadable or unknown.
 */
package com.belmevia.sdk.payment;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public enum VideoSupportLevel {
    None(-1),
    Unsupported(0),
    FullSupported(1),
    Untested(2);

    private int value;

    VideoSupportLevel(int v) {
        this.value = v;
    }

    /**
     * Empty or non-numeric text gives None. "1" parses to FullSupported, while "7" finds no match
     * in fromValue and also gives None.
     */
    public static VideoSupportLevel fromString(String str) {
        if (StringUtil2.isEmpty(str))
            return None;
        try {
            final int v = Integer.parseInt(str);
            return fromValue(v);
        } catch (Exception e) {
            e.printStackTrace();
            return None;
        }
    }

    public static VideoSupportLevel fromValue(int v) {
        for (VideoSupportLevel numReg : VideoSupportLevel.values()) {
            if (numReg.getValue() == v)
                return numReg;
        }
        return None;
    }

    public int getValue() {
        return this.value;
    }
}
