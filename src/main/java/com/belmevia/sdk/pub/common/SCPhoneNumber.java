/*
 * Pairs a phone number with its type and an optional caller-defined tag, and sorts numbers by the
 * order value of their type.
 */
package com.belmevia.sdk.pub.common;

public class SCPhoneNumber implements Comparable<SCPhoneNumber> {
	private SCPhoneNumberType _type;
	private String _number;
	/**
	 * A payload the caller can attach; nothing in this class reads it.
	 */
	private Object _tag;
	

	public SCPhoneNumber(SCPhoneNumberType type, String number) {
		this(type, number, null);
	}
	
	public String getNumber() {
		return _number;
	}
	public Object getTag() {
		return _tag;
	}
	public SCPhoneNumberType getType() {
		return _type;
	}
	public void setNumber(String number) {
		this._number = number;
	}
	public void setTag(Object tag) {
		this._tag = tag;
	}
	public void setType(SCPhoneNumberType type) {
		this._type = type;
	}
	
	public SCPhoneNumber(SCPhoneNumberType type, String number, Object tag) {
		this._type = type;
		this._number = number;
		this._tag = tag;
	}

	@Override
	public int compareTo(SCPhoneNumber object) {
		// Subtracting gives a negative, zero or positive result as Comparable expects; numbers
		// whose types have equal order compare as equal whatever their digits.
		int left = _type.order();
		int right = object.getType().order();		
		return left - right;
	}


	
	
}
