/*
 * Key types of the dial pad, with None as the fallback. createNumber maps a digit to its key,
 * isNumber picks out the ten digit keys, and toString gives each key's label.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

public enum DialButtonType {
	None,
	Button0,
	Button1,
	Button2,
	Button3,
	Button4,
	Button5,
	Button6,
	Button7,
	Button8,
	Button9,
	ButtonAddSign,
	ButtonHashSign,
	ButtonDelete,
	ButtonHistory,
	ButtonCall,
	ButtonAssist;
	
	/**
	 * For example, 7 gives Button7, while 10 or -1 falls through to None.
	 */
	public static DialButtonType createNumber(int num){
		switch(num){
		case 0: return Button0;
		case 1: return Button1;
		case 2: return Button2;
		case 3: return Button3;
		case 4: return Button4;
		case 5: return Button5;
		case 6: return Button6;
		case 7: return Button7;
		case 8: return Button8;
		case 9: return Button9;
		}
		return None;		
	}
	
	public boolean isNumber() {
		switch (this) {
		case Button0:
		case Button1:
		case Button2:
		case Button3:
		case Button4:
		case Button5:
		case Button6:
		case Button7:
		case Button8:
		case Button9:
			return true;
		default:
			return false;
		}
	}
	@Override
	public String toString() {
		// Digit and sign keys return the character they stand for. The other keys return fixed
		// words as written below.
		switch(this){
		case Button0: return "0";
		case Button1: return "1";
		case Button2: return "2";
		case Button3: return "3";
		case Button4: return "4";
		case Button5: return "5";
		case Button6: return "6";
		case Button7: return "7";
		case Button8: return "8";
		case Button9: return "9";
		case ButtonAddSign: return "+";
		case ButtonHashSign: return "#";
		case ButtonDelete: return "delete";
		case ButtonHistory: return "clear";
		case ButtonCall: return "call";
		case ButtonAssist: return "history";				
		// None lands here, so its toString is null.
		default: return null;
		}
		
	}

}
