/*
 * Holds a contact's personal details: names, an address, an email and four phone numbers, exposed
 * through the Particulars Binder stub. equals compares every field. The copy constructor builds a
 * new Address from the source's, so the two objects do not hold the same Address instance.
 * Ordering and toString work from the first and last name only.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.Particulars;

public class SCParticulars extends Particulars.Stub implements Comparable<SCParticulars> {
	private String _firstName;
	private String _lastName;
	private Address _address;
	private String _email;
	private String _phoneHome;
	private String _phoneWork;
	private String _phoneMobile;
	private String _phoneOther;
	
		
	/**
	 * Only this constructor creates an Address up front; every string field starts null.
	 */
	public SCParticulars() {
		_address = new Address();
	}
	
	/**
	 * Each value is assigned through its setter in the listed order, so the fields end up exactly
	 * as passed, nulls included.
	 */
	public SCParticulars(String firstname,
	                   String lastname,
	                   Address address,
	                   String email,
	                   String phoneHome,
	                   String phoneWork,
	                   String phoneMobile,
	                   String phoneOther) {
	    setFirstName(firstname);
		setLastName(lastname);
		setAddress(address);
		setEmail(email);
		setPhoneHome(phoneHome);
		setPhoneWork(phoneWork);
		setPhoneMobile(phoneMobile);
		setPhoneOther(phoneOther);
	}

	public SCParticulars(SCParticulars p) {
		this(p.getFirstName(), p.getLastName(), new Address(p.getAddress()), p.getEmail(), p.getPhoneHome(), p.getPhoneWork(), p.getPhoneMobile(), p.getPhoneOther());
	}

	@Override
	public boolean equals ( java.lang.Object obj ) {
		 // instanceof is false for null, so equals(null) returns false.
		 if ( !(obj instanceof SCParticulars) )
	            return false;

		 SCParticulars rhs = (SCParticulars) obj;

		 // Each field is compared with its own equals, so this object's fields must be non-null
		 // for the comparison to complete.
		 return 
			(getFirstName().equals(rhs.getFirstName())
			&& getLastName().equals(rhs.getLastName())
			&& getAddress().equals(rhs.getAddress())
			&& getEmail().equals(rhs.getEmail())
			&& getPhoneHome().equals(rhs.getPhoneHome())
			&& getPhoneWork().equals(rhs.getPhoneWork())
			&& getPhoneMobile().equals(rhs.getPhoneMobile())
			&& getPhoneOther().equals(rhs.getPhoneOther()));
	}
	
	public Address getAddress() {
		return _address;
	}

	public String getEmail() {
		return _email;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getFullName() {
		// A null part is written as the text "null"; first name "Ann" with no last name gives "Ann
		// null".
		return _firstName + " " + _lastName;
	}
	public String getLastName() {
		return _lastName;
	}

	public String getPhoneHome() {
		return _phoneHome;
	}

	public String getPhoneMobile() {
		return _phoneMobile;
	}

	public String getPhoneOther() {
		return _phoneOther;
	}

	public String getPhoneWork() {
		return _phoneWork;
	}

	public void setAddress(Address address) {
		this._address = address;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	public void setPhoneHome(String phoneHome) {
		this._phoneHome = phoneHome;
	}

	public void setPhoneMobile(String phoneMobile) {
		this._phoneMobile = phoneMobile;
	}

	public void setPhoneOther(String phoneOther) {
		this._phoneOther = phoneOther;
	}

	public void setPhoneWork(String phoneWork) {
		this._phoneWork = phoneWork;
	}

	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	public int compareTo(SCParticulars obj) {
		// The names are joined with no separator and compared as one string; "Ann" plus "Lee"
		// sorts as "AnnLee".
		String me = getFirstName() + getLastName();
		String other = obj.getFirstName() + obj.getLastName();
		return me.compareTo(other);
	}

}
