/*
 * Reads the device address book through the Android contacts provider and turns its rows into
 * lists of email addresses, E.164 phone numbers, contact ids or display names. Name lookups can go
 * to the SDK phone number cache or search the address book directly with ContactsHelper.
 * lookupNameByFriend combines the Tallanix user cache, the phone number cache and SCFriendData
 * into one display name. The remaining methods launch the system contacts app to view a contact or
 * to create a new one.
 */
package com.tallanix.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.ContactsHelper;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;
import com.tallanix.mobile.android.core.TallanixUserCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsUtil {

	/**
	 * Queries every Data row with the email MIME type and returns each address lowercased, in
	 * cursor order, without removing duplicates. Column 1 is Email.DATA, because _ID is column 0
	 * of the projection.
	 */
	public static List<String> getAllEmailAddresses() {
		Ln.d("tallanix","ContactsUtil.getAllEmailAddresses()...");
		List<String> list = new ArrayList<String>();
		String[] projection = new String[] {
				ContactsContract.Data._ID,
				ContactsContract.CommonDataKinds.Email.DATA,

		};
		final String where = ContactsContract.Data.MIMETYPE + "=?";

		Cursor cursor = C2CallSdk.context().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection,
				where,
				new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
				null);

		while (cursor.moveToNext()) {
			final String address = cursor.getString(1);
			String value = address.toLowerCase();
			Ln.d("tallanix","ContactsUtil.getAllEmailAddresses() -  address:  %s", value);
			list.add(value);
		}
		cursor.close();
		Ln.d("tallanix","ContactsUtil.getAllEmailAddresses()... - done.");

		return list;
	}

	/**
	 * Collects every phone-type Data row and converts it to E.164 using the SDK's default country
	 * code. Numbers for which Str.isLonger(number, 4) is false after conversion are skipped.
	 * Duplicates are kept.
	 */
	public static List<String> getAllPhoneNumbers() {
		List<String> list = new ArrayList<String>();
		String[] projection = new String[] {
				ContactsContract.Data._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
		};
		final String where = ContactsContract.Data.MIMETYPE + "=?";

		Cursor cursor = C2CallSdk.context().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection,
				where,
				new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
				null);
		// The count is taken before the loop, so it covers all rows, including the ones skipped
		// later.
		Ln.d("tallanix", "ContactsUtil.getAllPhoneNumbers()... - size: %d", cursor.getCount());
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			number = SCCoreFacade.instance().convertToE164(number, SCCoreFacade.instance().getDefaultCountryCode());
			if (!Str.isLonger(number, 4))
				continue;
			list.add(number);
		}
		Ln.d("tallanix","ContactsUtil.getAllPhoneNumbers()... done.  size: %d", cursor.getCount());
		cursor.close();
		return list;
	}
	/**
	 * With caching on, the answer comes only from the SDK phone number cache. Otherwise the
	 * address book is searched and the id of the first matching Person is returned, or null if
	 * nothing matches.
	 */
	public static Long phoneNumberLookup(final String number, final boolean caching) {
		if(caching)
			return C2CallSdk.phoneNumberCache().lookupId(number);
		ContactsHelper ch = new ContactsHelper(C2CallSdk.context());
		Iterator<Person> it = ch.telephoneSearch(number);
		if(it != null && it.hasNext()) {
			Person p = it.next();
			return p.id;
		}
		return null;
	}

	/**
	 * Uses the same two paths as phoneNumberLookup, but returns the first match's display name
	 * instead of its id.
	 */
	public static String phoneNumberLookupName(final String number, final boolean caching) {
		if(caching)
			return C2CallSdk.phoneNumberCache().lookupName(number);
		ContactsHelper ch = new ContactsHelper(C2CallSdk.context());
		Iterator<Person> it = ch.telephoneSearch(number);
		if(it != null && it.hasNext()) {
			Person p = it.next();
			return p.displayName();
		}
		return null;
	}

	/**
	 * Opens the system contact viewer on the Contacts URI with contactId appended as the last path
	 * segment.
	 */
	public static void openLocalContact(final Activity ctx, final String contactId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.withAppendedPath(
				ContactsContract.Contacts.CONTENT_URI,
				String.valueOf(contactId));
		intent.setData(uri);
		ctx.startActivity(intent);
	}

	public static String lookupNameByFriend(SCFriendData friend) {
		return lookupNameByFriend(friend, null);
	}
	/**
	 * Prefers "first last" trimmed, so ("Ann", "") gives "Ann". If that is empty, it falls back to
	 * the email, then to the id.
	 */
	public static String getDisplayName(final String firstname, final String lastname, final String email, final String id) {
		final String fullname = (Str.toSafeString(firstname) + " " + Str.toSafeString(lastname)).trim();
		if(fullname.length() > 0)
			return fullname;
		else if(!Str.isEmpty(email))
			return email;
		else
			return Str.toSafeString(id);
	}
	/**
	 * An explicit id wins over the friend's own id. "Unknown" is returned when neither is
	 * available.
	 */
	public static String lookupNameByFriend(SCFriendData friend, String id) {
		Ln.d("tallanix","ContactsUtil.lookupNameByFriend() - friend: %s, id: %s", friend, id);
		if(Str.isEmpty(id)) {
			if(friend == null)
				return "Unknown";
			else
				id = friend.getId();
		}
		String name = null;
		if(Str.isEmpty(id))
			return "Unknown";

		Ln.d("tallanix","ContactsUtil.lookupNameByFriend() - id: %s", id);

		// For phone numbers, the Tallanix user cache is tried first. If it only returns something
		// that still looks like a number, the address-book cache is asked instead.
		if(Str.isPhonenumber(id)) {
			Ln.d("tallanix","ContactsUtil.lookupNameByFriend() -> phone number...");
			name = TallanixUserCache.instance().nameLookup(id);
			Ln.d("tallanix","ContactsUtil.lookupNameByFriend() -> phone number... tallanix lookup: %s", name);
			if (Str.isPhonenumber(name)) {
				name = C2CallSdk.phoneNumberCache().lookupName(id);
				Ln.d("tallanix","ContactsUtil.lookupNameByFriend() -> phone number... addressbook lookup: %s", name);
			}
			// The phone branch returns whatever the last lookup produced and never reaches the
			// "Unknown" fallback.
			return name;
		}
		else {
			// A non-phone id with no friend falls through to "Unknown".
			if(friend != null) {
				Ln.d("tallanix","ContactsUtil.lookupNameByFriend() -> userid...");
				name = friend.getManager().getDisplayName();
				// When the manager's display name is only the friend's email, the Tallanix user
				// cache is asked for a name using the friend's own number.
				if (name.equals(friend.getEmail()))
					name = TallanixUserCache.instance().nameLookup(friend.getOwnNumber());
				Ln.d("tallanix","ContactsUtil.lookupNameByFriend() -> userid... name: %s", name);
				return name;
			}
		}
		return "Unknown";
	}

	/**
	 * Opens the contacts app's insert screen. It starts only if some activity can handle the
	 * intent, and otherwise does nothing.
	 */
	public static void openAddContact(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		if(IntentUtil.isIntentAvailable(ctx, intent))
			ctx.startActivity(intent);
	}
	public static void openAddContact(Context ctx, String phone) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Pre-fills the phone field of the new contact.
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

		if(IntentUtil.isIntentAvailable(ctx, intent))
			ctx.startActivity(intent);
	}

}
