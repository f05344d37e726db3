/*
 * Walks a cursor of raw contacts and turns each row into a PersonContact from columns 0 to 3 (id,
 * contact id, account name, account type). hasNext closes the cursor once it sees the last row or
 * an empty result.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators;

import android.database.Cursor;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.PersonContact;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Raw contacts of a cursor with id, contact id, account name and type; closes it at the end. */
public class PersonContactIterator implements Iterator<PersonContact> {
	private final Cursor cursor;

	public PersonContactIterator(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public boolean hasNext() {
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		// isLast is true only while positioned on the final row, so the hasNext after the last
		// next() closes the cursor, and any later call sees it closed.
		if (cursor.isLast() || cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		return true;
	}

	@Override
	public PersonContact next() {
		if (!hasNext() || !cursor.moveToNext()) {
			throw new NoSuchElementException();
		}
		return PersonContact.recoverPersonContact(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3));
	}
}
