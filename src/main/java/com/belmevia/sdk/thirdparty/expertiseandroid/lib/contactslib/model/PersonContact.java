package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

import java.util.ArrayList;
import java.util.List;

/** A raw contact of an account with its data rows; an id of 0 means it is not stored yet. */
public class PersonContact {
	public long id;
	public long personId;
	public String accountName;
	public String accountType;
	public DataElement name;
	public final List<TelephoneNumber> telephoneNumbers = new ArrayList<TelephoneNumber>();
	public final List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
	public final List<PostalAddress> postalAddresses = new ArrayList<PostalAddress>();

	public static PersonContact recoverPersonContact(long id, long personId, String accountName, String accountType) {
		PersonContact pc = new PersonContact();
		pc.id = id;
		pc.personId = personId;
		pc.accountName = accountName;
		pc.accountType = accountType;
		return pc;
	}

	/** Sets the id given by the store, also as the owner of each data row. */
	public void setNewId(long id) {
		this.id = id;
		List<DataElement> all = new ArrayList<DataElement>(telephoneNumbers);
		all.addAll(emailAddresses);
		all.addAll(postalAddresses);
		if (name != null) {
			all.add(name);
		}
		for (DataElement e : all) {
			e.personContactId = id;
		}
	}
}
