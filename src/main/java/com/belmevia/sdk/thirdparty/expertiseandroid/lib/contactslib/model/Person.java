package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** An aggregated contact of the address book and the raw contacts it joins. */
public class Person {
	public long id;
	private String displayName;
	public final List<PersonContact> personContacts = new ArrayList<PersonContact>();

	public static Person recoverPerson(long id, String displayName) {
		Person p = new Person();
		p.id = id;
		p.displayName = displayName;
		return p;
	}

	public String displayName() {
		return displayName;
	}

	public Iterator<PersonContact> personContactsIterator() {
		return personContacts.iterator();
	}
}
