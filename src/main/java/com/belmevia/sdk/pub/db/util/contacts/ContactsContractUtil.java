/*
 * Turns rows from the Android contacts provider into SCFriendData objects marked as local
 * address-book entries. Column positions are resolved into static CursorIndices caches by the
 * ensure methods and reused for every later cursor. The public fromContactCursor and
 * fromEmailContactCursor each pick a cache and hand it to the private converter. That converter
 * can pull the contact's phone numbers through ContactAPI and map Android phone types to
 * SCPhoneNumberType. loadContact and getRawContactId run their own queries and close the cursors
 * they open.
 */
package com.belmevia.sdk.pub.db.util.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumber;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads local address book contacts into {@link SCFriendData} objects.
 */
public class ContactsContractUtil {
	/**
	 * Projection for data rows that also carry an email address, read through
	 * ContactEmailCursorIndices.
	 */
	public static final String[] CONTACT_EMAIL_PROJECTION = new String[] {
		ContactsContract.Data._ID,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.PHOTO_ID,
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Email.DATA

	};
	
	/**
	 * Projection used by loadContact; it has no email column, so the email comes from ContactAPI
	 * there.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
		ContactsContract.Data._ID,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.PHOTO_ID,
		ContactsContract.Data.MIMETYPE
		
	};
	
	/**
	 * Filled from the first cursor passed to an ensure method and never refreshed, so later
	 * cursors must list the same columns in the same order.
	 */
	private static CursorIndices __contactCursorIndices;
	private static ContactEmailCursorIndices __contactEmailCursorIndices;

	
	/**
	 * Column positions inside a cursor; getColumnIndex gives -1 for a column the cursor lacks.
	 */
	private static class CursorIndices{
		public int rawId;
		public int contactId;
		public int displayName;
		public int photoId;
		public int mime;
	}
	
	private static class ContactEmailCursorIndices extends CursorIndices{
		public int email;
	}
	
	/**
	 * Does nothing once the cache exists, so only the first cursor decides the indices.
	 */
	public static void ensureContactCurusorIndices(Cursor cursor){
		if(__contactCursorIndices != null)
			return;
		
		__contactCursorIndices = new CursorIndices();
		__contactCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		__contactCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
		__contactCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		__contactCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);
		__contactCursorIndices.mime = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
		
	}
	
	public static void ensureEmailCurusorIndices(Cursor cursor){
		if(__contactEmailCursorIndices != null)
			return;
		
		__contactEmailCursorIndices = new ContactEmailCursorIndices();
		__contactEmailCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		__contactEmailCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
		__contactEmailCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		__contactEmailCursorIndices.email = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		__contactEmailCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);

	}
	
	
	
	
	
	/*******************************************
	 * instance
	 *******************************************/
	private static SCFriendData fromContactCursor(final Cursor cursor, boolean loadPhones
			, CursorIndices indices){

		// A null, closed or not-yet-moved cursor (position -1) yields null rather than an
		// exception.
		if(cursor == null || cursor.isClosed()){
			return null;
		}
		int pos = cursor.getPosition();
		if(pos < 0){
			return null;
		}
		
		try{
			// The id comes from the aggregated CONTACT_ID, not the data row _ID, so several data
			// rows of one contact share an id. Contact 42, for example, gives id "42".
			final long id = cursor.getLong(indices.contactId);
			final SCFriendData data = new SCFriendData();
			data.setId(id + "");
			data.setDisplayName(cursor.getString(indices.displayName));
			
			// Only the email cache type reads an email column; plain contact cursors leave email
			// unset.
			if(indices instanceof ContactEmailCursorIndices){
				ensureEmailCurusorIndices(cursor);
				data.setEmail(cursor.getString(__contactEmailCursorIndices.email));
			}
			
			/* user type of a local address book contact */
			data.setUserType(-2);
			// The photo row id is stored as text in the large-image field, so 0 becomes "0".
			final int photoId = cursor.getInt(indices.photoId);
			data.setImageLarge(photoId + "");
			// Loading phones costs a separate ContactAPI lookup per contact. Each SCPhoneData
			// keeps a reference to its friend, and the list is set only when at least one number
			// exists.
			if(loadPhones){
				final List<SCPhoneNumber> phoneNumbers = getPhoneNumbersFromContactCursor(id);
				if(phoneNumbers != null && !phoneNumbers.isEmpty()){
					final ArrayList<SCPhoneData> phones = new ArrayList<SCPhoneData>();
					for(SCPhoneNumber p : phoneNumbers){
						phones.add(new SCPhoneData(p.getNumber(), p.getType().toString(), data));
					}
					data.setPhoneNumbers(phones);
				}
			}
			
			return data;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Expects a cursor that has the columns of CONTACT_EMAIL_PROJECTION.
	 */
	public static SCFriendData fromEmailContactCursor(final Cursor cursor, boolean loadPhones){
		ensureEmailCurusorIndices(cursor);
		return fromContactCursor(cursor, loadPhones, __contactEmailCursorIndices);
	}

	
	/**
	 * Maps the contact's numbers to SCPhoneNumber. Home, mobile and work keep their type, and
	 * every other Android type, such as fax or pager, becomes Other.
	 */
	private static List<SCPhoneNumber> getPhoneNumbersFromContactCursor(final long contactId) {

		
		final String phoneId = contactId + "";
		final List<SCPhoneNumber> result = new ArrayList<SCPhoneNumber>();
		final List<Phone> phoneList = ContactAPI.instance().getPhoneNumbers(C2CallSdk.context(), phoneId);
		
		for(Phone phone : phoneList){
			final int type = phone.getType();
			SCPhoneNumberType numberType = null;
			switch(type){
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				numberType = SCPhoneNumberType.Home;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				numberType = SCPhoneNumberType.Mobile;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				numberType = SCPhoneNumberType.Work;
				break;
			default:
				numberType = SCPhoneNumberType.Other;
				break;
			}
			result.add(new SCPhoneNumber(numberType, phone.getNumber()));
		}
		return result;
	}

	
	public static SCFriendData loadContact(final Context context, final long id){
		Ln.d("fc_tmp", "FriendManager.loadContact() - id: %d", id);
		Cursor cursor = null;
		try{
			// The contact id is formatted straight into the selection, so id 7 gives contact_id =
			// '7'.
			String selection = String.format("contact_id = '%d'", id);
			cursor = context.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, CONTACT_PROJECTION
						, selection, null, null);
			if(cursor.getCount() == 0){
				Ln.d("fc_tmp", "FriendManager.loadContact() - no contact found for id: %d", id);
				return null;
			}
			// Only the first data row of the contact is converted; the other rows are ignored.
			cursor.moveToNext();
			final SCFriendData contact = fromContactCursor(cursor, true);
			final ContactAPI api = ContactAPI.instance();
			// The first email address returned by ContactAPI, if any, becomes the contact's email.
			ArrayList<Email> emails = api.getEmailAddresses(context, id + "");
			if(emails != null && !emails.isEmpty()){
				contact.setEmail(emails.get(0).getAddress());
			}

			return contact;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
	}

	
	/**
	 * Looks up the raw contact rows of an aggregated contact, using a bound selection argument,
	 * and returns the _ID of the first. It returns -1 for a null cursor, no rows or a read error.
	 */
	public long getRawContactId(final Context context, final long contactId){
        String[] projection = new String[] { ContactsContract.RawContacts._ID };

        String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(contactId) };

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, projection, selection,
                selectionArgs, null);
        if (cursor == null) { 
        	Ln.w("fc_tmp", "* * * Warning: ContactListItemController.getRawContactId() - cursor is null!");
        	return -1; 
		}
		
        try{
        	long rawContactId = -1;
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
			}
			
			return rawContactId;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			cursor.close();
		}
        return -1;
    }


	/**
	 * Uses the plain index cache, so no email is read; the cursor needs the columns of
	 * CONTACT_PROJECTION.
	 */
	public static SCFriendData fromContactCursor(Cursor cursor, boolean loadPhones) {
		ensureContactCurusorIndices(cursor);
		return fromContactCursor(cursor, loadPhones, __contactCursorIndices);
	}
}
