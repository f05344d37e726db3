package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators;

import android.database.Cursor;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Persons of a cursor whose columns 0 and 1 are the contact id and display name; closes it at the end. */
public class PersonIterator implements Iterator<Person> {
	private final Cursor cursor;

	public PersonIterator(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public boolean hasNext() {
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		if (cursor.isLast() || cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		return true;
	}

	@Override
	public Person next() {
		if (!hasNext() || !cursor.moveToNext()) {
			throw new NoSuchElementException();
		}
		return Person.recoverPerson(cursor.getLong(0), cursor.getString(1));
	}
}
