/*
 * Holds a postal address in one of two forms: a preformatted string with a type, or separate
 * fields filled by the seven-argument constructor. toString returns the preformatted string when
 * it is non-empty. Otherwise it joins the non-null fields in a fixed order: PO box, street, city,
 * state, postal code, country.
 */
package com.belmevia.android.lib.contactapi.common;

public class Address{

	/**
	 * Starts empty, so objects built from fields fall through to field formatting in toString.
	 */
	private String         _asString = "";
	private String         _street;
	private String         _city;
	private String         _state;
	private String         _postalCode;
	private String         _country;
	
	private String         _type;
	private String         _poBox;
	
	
	public Address(String asString, String type){
		_asString       = asString;
		_type           = type;
	}	
	
	public String getCity() {
		return _city;
	}
	public String getCountry() {
		return _country;
	}
	public String getPoBox() {
		return _poBox;
	}
	public String getPostalCode() {
		return _postalCode;
	}
	public String getState() {
		return _state;
	}
	public String getStreet() {
		return _street;
	}
	public String getType() {
		return _type;
	}
	public void setCity(String city) {
		this._city = city;
	}
	public void setCountry(String country) {
		this._country = country;
	}
	public void setPoBox(String poBox) {
		this._poBox = poBox;
	}
	public void setPostalCode(String postalCode) {
		this._postalCode = postalCode;
	}
	public void setState(String state) {
		this._state = state;
	}
	public void setStreet(String street) {
		this._street = street;
	}
	public void setType(String type) {
		this._type = type;
	}
	@Override
	public String toString() {
		
		// For poBox null, street '1 Main St', city 'Springfield', state 'IL', postal code '62701'
		// and country null, the result is '1 Main St\nSpringfield, IL 62701 ', with a trailing
		// space.
		if(_asString.length() > 0)
			return _asString;
		
		String retval ="";
		
		if(getPoBox() != null)
			retval += (getPoBox() + "\n");
		if(getStreet() != null)
			retval += (getStreet() + "\n");
		if(getCity() != null)
			retval += (getCity()+", ");
		
		if(getState() != null)
			retval += (getState()+ " ");
		if(getPostalCode() != null)
			retval += (getPostalCode() + " ");
		if(getCountry() != null)
			retval += getCountry();
		
		return retval;
	}
	
	/**
	 * Leaves _asString empty, so toString builds its text from these fields; any argument may be
	 * null and is then left out.
	 */
	public Address(String poBox, String street, String city,
			String state, String postalCode, String country, String type) {		
	
		super();
		setPoBox(poBox);
		setStreet(street);
		setCity(city);
		setState(state);
		setPostalCode(postalCode);
		setCountry(country);
		setType(type);
		
	}
	
	
	
}
