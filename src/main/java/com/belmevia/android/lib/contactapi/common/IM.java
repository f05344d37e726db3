/*
 * Pairs an instant-messaging handle with its type text; toString renders 'name (type)' and prints
 * null for a missing part.
 */
package com.belmevia.android.lib.contactapi.common;

public class IM {

	public IM(String name, String type){
		_name = name;
		_type = type;
	}
	private String _name;
	private String _type;
	
	public String getName() {
		return _name;
	}
	public String getType() {
		return _type;
	}
	public void setName(String name) {
		this._name = name;
	}
	public void setType(String type) {
		this._type = type;
	}
	
	@Override
	public String toString() {
		return _name + " (" + _type + ")";
	}	
}
