/*
 * Defines the contact-access surface the rest of the library calls. A single shared instance
 * answers queries against the Android contacts provider for contacts, phones, emails and postal
 * addresses; it is created eagerly as ContactAPISdk5 and returned by instance(). A caller may set
 * a progress listener before building a contact list, so that the implementation can report
 * per-row progress and then completion. The listener and the cursor accessors hold state on that
 * one shared object, so every caller of instance() sees the same values.
 */
package com.belmevia.android.lib.contactapi.apis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;

import java.util.ArrayList;

public abstract class ContactAPI {

	/**
	 * Callback for long list builds: ContactAPISdk5 calls onProgress with the row count and the
	 * rows processed so far, then onFinish once the loop ends.
	 */
	public interface IProgressListener{

		public void onProgress(int total, int progress);
		public void onFinish();
	}
	
	/**
	 * May be null; implementations check for it before calling it.
	 */
	private IProgressListener _progressListener;
	
	private static ContactAPI __instance = new ContactAPISdk5();
	/**
	 * Projection of display name and row id, used by the phone-number lookup so that its cursor
	 * carries only these two columns.
	 */
	protected final static String[] __colmunsNameId  = { 
		ContactsContract.Contacts.DISPLAY_NAME, 
		ContactsContract.Contacts._ID 
		};

	public static ContactAPI instance(){
		return __instance;
	}

	public IProgressListener getProgressListener() {
		return _progressListener;
	}

	public void setProgressListener(IProgressListener progressListener) {
		this._progressListener = progressListener;
	}

	public abstract Intent getContactIntent();
	public abstract Cursor getCuror();
	public abstract void setCuror(Cursor curor);
	public abstract ArrayList<Email> getEmailAddresses(Context context, String contactId);
	public abstract ArrayList<Address> getContactAddresses(Context context, String contactId);
	public abstract Cursor getEmailAddressCursor(Context context, String contactId);
	public abstract Cursor getPhoneNumberCursor(Context context, String contactId);
	public abstract ArrayList<Phone> getPhoneNumbers(Context context, String contactId);
	public abstract ContactList newContactList(Context context);
	public abstract Contact getContactOfPhonenumber(Context context, String phoneNumber);
	public abstract String getEmailColumnName();
	public abstract String getPhoneNumberColumnName();
	public abstract String getDisplayName(Context context, String contactId);
	
	public abstract int getVersion();
}
