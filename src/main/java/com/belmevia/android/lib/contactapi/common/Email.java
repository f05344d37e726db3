/*
 * Pairs an email address with its type text as read from the contacts provider; toString renders
 * 'address (type)'.
 */
package com.belmevia.android.lib.contactapi.common;

public class Email{

	private String _address;
	private String _type;
	
	
	public Email(String address, String type){
		_address = address;
		_type = type;
	}

	public String getAddress() {
		return _address;
	}

	public String getType() {
		return _type;
	}

	public void setAddress(String address) {
		this._address = address;
	}

	public void setType(String type) {
		this._type = type;
	}
	
	@Override
	public String toString() {
		return _address + " (" + _type + ")";
	}
	
}
