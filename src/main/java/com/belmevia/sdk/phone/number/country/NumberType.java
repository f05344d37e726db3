/*
 * Lists kinds of phone number, each with a text label and a byte code. Labels or codes map back to
 * a kind, with None as the fallback.
 */
package com.belmevia.sdk.phone.number.country;

public enum NumberType {

    None(null, (byte)-1),
    Fix("FIX", (byte)0),
    Mob("MOB", (byte)1),
    Ip("IP", (byte)2),
    Xpr("XPR", (byte)3);

    private byte code;
    private String label;


    NumberType(String label,  byte code) {
        this.code = code;
        this.label = label;
    }

    /**
     * Case-insensitive, skipping None, whose label is null, so an unknown or null label returns
     * None.
     */
    public static NumberType fromLabel(String label) {
        final NumberType values[] = NumberType.values();
        for (NumberType t : values) {
            if (t != None && t.getLabel().equalsIgnoreCase(label)) {
                return t;
            }
        }
        return None;
    }

    /**
     * The int is cast to byte before comparing, so 257 matches Mob's code 1.
     */
    public static NumberType fromCode(int code) {
        final NumberType values[] = NumberType.values();
        for (NumberType t : values) {
            if (t != None && t.getCode() == (byte) code) {
                return t;
            }
        }
        return None;
    }

    public String getLabel() {
        return label;
    }

    public byte getCode() {
        return code;
    }
}
