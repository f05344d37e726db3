/*
 * Enumerates message action kinds, each with a numeric code and an optional string token. Either
 * form maps back to a constant, and anything unknown falls back to None.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.xml.StringExtra;

public enum SCMessageActionType {
	
	None	(0, null),
	SMS		(1, null),
	TempUpload (2, null),
	GetDid (1001, "GETDID"),
	WebOfferwall (1002, "WEBOFFERWALL"),
	LocalOfferwall (1003, "LOCALOFFERWALL"),
	InviteAddressBook (1004, "INVITEADDRESSBOOK"),
	InviteSms (1005, "INVITESMS"),
	Update (1011, "UPDATE"),
	ConfirmEmail(1006, "CONFIRMEMAIL"),
	StartCall(1007, "STARTCALL"),
	GCStartCall(1008, "C2GC_START"),
	BCStartCall(1009, "C2BC_START"),
	ContactMe(1010, "CONTACT_ME")
	;
	
	
	private int _intValue;
	private String _stringValue;
		
	/**
	 * Cached once, because values() returns a new array on every call.
	 */
	private static SCMessageActionType _values[] = SCMessageActionType.values();

	
	private SCMessageActionType(int intValue, String stringValue) {
		_intValue = intValue;
		_stringValue = stringValue;
	}
	
	
	/**
	 * A code with no match, such as 42, returns None rather than null.
	 */
	public static SCMessageActionType create(int value) {
		for(SCMessageActionType t: _values) {
			if(t._intValue == value) {
				return t;
			}
		}
		return None;
	}
	
	/**
	 * Returns the token, which is null for None, SMS and TempUpload.
	 */
	public String toString() {
		return _stringValue;
	}
	
	public int value() {
		return _intValue;
	}

	
	/**
	 * Null or empty input returns None at once; matching is case-sensitive, so "getdid" gives None
	 * while "GETDID" gives GetDid.
	 */
	public static SCMessageActionType create(String sType) {
		if(StringExtra.isNullOrEmpty(sType)) {
			return None;
		}
		for(SCMessageActionType t: _values) {
			if(t._stringValue != null && sType.equals(t._stringValue)) {
				return t;
			}
		}
		return None;
	}
	
}
