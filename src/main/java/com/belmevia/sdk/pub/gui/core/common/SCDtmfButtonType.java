/*
 * An enum of DTMF keypad buttons, each with an integer code and a one-character label from
 * toString. Digits carry their own value; sharp is 10 and asterisk 11, though asterisk is declared
 * first. None carries -1.
 */
package com.belmevia.sdk.pub.gui.core.common;

public enum SCDtmfButtonType {
    None(-1),Button0(0), 
    Button1(1), Button2(2), Button3(3),
    Button4(4), Button5(5), Button6(6),
    Button7(7), Button8(8), Button9(9),
    ButtonAsterisk(11), ButtonSharp(10);
    
    private int _value;
    
    private SCDtmfButtonType(int value) {
        this._value = value;
    }
    
    @Override
    public String toString() {
        // None falls to the default branch and returns null rather than a label, so string
        // concatenation shows it as "null".
        switch(this) {
            case Button0:
                return "0";                
            case Button1:
                return "1";
            case Button2:
                return "2";
            case Button3:
                return "3";
            case Button4:
                return "4";
            case Button5:
                return "5";
            case Button6:
                return "6";
            case Button7:
                return "7";
            case Button8:
                return "8";
            case Button9:
                return "9";
            case ButtonAsterisk:
                return "*";
            case ButtonSharp:
                return "#";
            default:
                return null;
        }
    }
    
    /**
     * Returns the code given at declaration, not the ordinal. For example, ButtonSharp.value() is
     * 10, while its ordinal is 12.
     */
    public int value() {
        return this._value;
    }
}
