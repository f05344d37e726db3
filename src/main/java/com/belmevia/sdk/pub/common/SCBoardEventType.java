/*
 * Kinds of board event, each tied to the string used to look it up. create maps a string back to a
 * constant by comparing it against these strings.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.xml.StringExtra;

public enum SCBoardEventType {
	None(null),
	MessageIn("MessageIn"),
	MessageOut("MessageOut"),
	CallIn("CallIn"),
	CallOut("CallOut");
	
	private String _value;
	
	private SCBoardEventType(String value) {
		_value = value;
	}
	
	public String value() {
		return _value;
	}
	
	public boolean isIncoming() {
		return this == CallIn || this == MessageIn;
	}
	
	public boolean isCall() {
		return this == CallIn || this == CallOut; 
	}
	
	/**
	 * Returns the mapped string, so None prints as null.
	 */
	@Override
	public String toString() {
		return _value;
	}

	/**
	 * Filled lazily on the first create call so that later lookups reuse one array instead of
	 * calling values() each time.
	 */
	private static SCBoardEventType[] __values = null;
	
	/**
	 * Returns null for a null or empty string and for any unmatched string. None carries a null
	 * value, so no string ever resolves to it.
	 */
	public static SCBoardEventType create(String type) {
		if(__values == null) __values = SCBoardEventType.values();
		if(StringExtra.isNullOrEmpty(type)) return null;
		
		for(SCBoardEventType at : __values) {
			if(type.equals(at.value())) return at;
		}
		return null;	
	}
}
