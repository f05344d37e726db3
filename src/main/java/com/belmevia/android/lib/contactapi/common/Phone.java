/*
 * Pairs a phone number with the provider's integer type code, left unconverted; toString renders
 * 'number (type)', for example '555 (2)'.
 */
package com.belmevia.android.lib.contactapi.common;

public class Phone{

	private String _number;
	private int _type;
	
	
	public Phone(String number, int type){
		_number = number;
		_type = type;
	}

	public String getNumber() {
		return _number;
	}

	public int getType() {
		return _type;
	}

	public void setNumber(String number) {
		this._number = number;
	}

	public void setType(int type) {
		this._type = type;
	}
	
	@Override
	public String toString() {
		return _number + " (" + _type + ")";
	}
	
}
