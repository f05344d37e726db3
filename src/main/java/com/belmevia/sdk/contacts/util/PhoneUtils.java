/*
 * Returns the number of the first phone whose type maps to the requested type, or an empty string
 * when the type is null or nothing matches.
 */
package com.belmevia.sdk.contacts.util;

import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;

import java.util.ArrayList;

public class PhoneUtils {
    public static String findNumberByType(ArrayList<Phone> phones, PhoneType type) {
        if (type == null) return "";

        for (Phone p : phones) {
            if (PhoneType.create(p.getType()) == type) return p.getNumber();
        }

        return "";
    }
}
