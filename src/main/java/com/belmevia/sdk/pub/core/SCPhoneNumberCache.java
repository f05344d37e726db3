package com.belmevia.sdk.pub.core;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.ContactsHelper;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks phone numbers up in the device's address book and keeps each answer (contact id, name and
 * number type; an unknown number is remembered as such) until clear(). The name of a number the
 * address book doesn't know is the number itself, as the lists show it.
 */
public class SCPhoneNumberCache implements IPhoneNumberCache {

	private static final Object[] NOT_FOUND = new Object[0];

	private final Map<String, Object[]> _cache = new ConcurrentHashMap<String, Object[]>();

	private Object[] lookup(String number) {
		if (number == null)
			return NOT_FOUND;
		Object[] entry = _cache.get(number);
		if (entry != null)
			return entry;
		entry = NOT_FOUND;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE };
		try (Cursor c = C2CallSdk.context().getContentResolver().query(uri, projection, null, null, null)) {
			if (c != null && c.moveToFirst())
				entry = new Object[] { c.getLong(0), c.getString(1), SCPhoneNumberType.fromContactsContract(c.getInt(2)) };
		} catch (SecurityException e) {
			// no permission to read the contacts: the number stays unknown
		}
		_cache.put(number, entry);
		return entry;
	}

	@Override
	public Person lookupPerson(String number) {
		Long id = lookupId(number);
		return id != null ? new ContactsHelper(C2CallSdk.context()).getPersonById(id) : null;
	}

	@Override
	public Long lookupId(String number) {
		Object[] e = lookup(number);
		return e.length > 0 ? (Long) e[0] : null;
	}

	@Override
	public String lookupName(String number) {
		Object[] e = lookup(number);
		return e.length > 0 ? (String) e[1] : number;
	}

	@Override
	public SCPhoneNumberType lookupNumberType(String number) {
		Object[] e = lookup(number);
		return e.length > 0 ? (SCPhoneNumberType) e[2] : SCPhoneNumberType.None;
	}

	@Override
	public Person lookupPerson(IBaseFriendData friendData) {
		if (friendData == null || friendData.getPhoneNumbers() == null)
			return null;
		for (SCPhoneData phone : friendData.getPhoneNumbers()) {
			Person p = lookupPerson(phone.getNumber());
			if (p != null)
				return p;
		}
		return null;
	}

	@Override
	public void clear() {
		_cache.clear();
	}
}
