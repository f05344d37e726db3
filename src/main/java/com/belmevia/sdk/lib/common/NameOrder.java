/*
 * Maps integer codes to name orders. For example, fromCode(2) gives SecondCommaFirst, and any
 * unmatched code such as 7 falls back to None.
 */
package com.belmevia.sdk.lib.common;

public enum NameOrder { 
	None(-1),
	FirstSecond(0),
	SecondFirst(1),
	SecondCommaFirst(2);
	
	private int code;
	
	
	private NameOrder(int code) {
		this.code = code;
	}
	
	public static NameOrder fromCode(int code) {
		for(NameOrder val : NameOrder.values()) {
			if(val.getCode() == code) {
				return val;
			}
		}
		
		return NameOrder.None;
	}
	
	public int getCode() { return code; }
	

}
