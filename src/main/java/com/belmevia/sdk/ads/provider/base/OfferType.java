/*
 * Lists offer categories with their wire values. fromValue finds the constant whose value equals
 * the input exactly, case-sensitively, and returns None for null, empty or unknown input.
 */
package com.belmevia.sdk.ads.provider.base;

import com.belmevia.lib.xml.StringExtra;

public enum OfferType {
    None(null),
    Free("free"),
    Download("download"),
    Video("video"),
    Survey("survey"),
    NonFree(null),
    Registration("registration"),
    Sale("shopping"),
    Mobile("mobile"),
    Game("game"),
    TopOffer("topoffer"),
    Other("");

    private String value;

    private static OfferType[] allValues = values();

    OfferType(String value) {
        this.value = value;
    }

    public static OfferType fromValue(String value) {
        if (StringExtra.isNullOrEmpty(value))
            return None;
        for (OfferType caOfferType : allValues) {
            // None and NonFree hold null values, so they never match here; Other's empty value is
            // also unreachable because empty input returns earlier.
            if (value.equals(caOfferType.value))
                return caOfferType;
        }
        return None;
    }

    public String getValue() {
        return value;
    }
}
