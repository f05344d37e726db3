/*
 * Reads contact data from the Android contacts provider through a ContentResolver taken from the
 * caller's Context. Most per-contact lookups query the generic Data table, filtered by contact id
 * and one MIME item type, and copy columns into small value objects. Phone and email lookups use
 * their own content URIs through cursor helpers, which the list builders reuse and then close.
 * newContactList walks every contact row, reports progress through the inherited listener, and
 * leaves its cursor in the _cursor field that getCuror and setCuror share. Methods given a null
 * Context return null instead of querying.
 */
package com.belmevia.android.lib.contactapi.apis;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.IM;
import com.belmevia.android.lib.contactapi.common.Organization;
import com.belmevia.android.lib.contactapi.common.Phone;

import java.util.ArrayList;

public class ContactAPISdk5 extends ContactAPI{

	/**
	 * Set by newContactList to its all-contacts cursor and by setCuror; newContactList does not
	 * close it, so it stays readable through getCuror.
	 */
	private Cursor _cursor;
	
	@Override
	public ArrayList<Address> getContactAddresses(Context context,String contactId) {
		
		if(context == null)
			return null;
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<Address> list = new ArrayList<Address>();
		
			
		// Selects Data rows that belong to one contact and have one MIME item type; the two
		// placeholders are filled from orgWhereParams in order.
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?";
		
		String[] orgWhereParams = new String[]{contactId,
			     ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};


		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		// Each postal row becomes one Address built with the seven-field constructor, so its
		// toString formats from the parts; a contact with no addresses gives an empty list.
		while(c.moveToNext()){
			
			int _id_poBox  = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
			int _id_street = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
			int _id_city   = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY); 
			int _id_state  = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
			int _id_pcode  = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
			int _id_country = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);			
			int _id_type   = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
		
			String poBox = c.getString(_id_poBox);
			String street = c.getString(_id_street);
			String city = c.getString(_id_city);
			String state = c.getString(_id_state);
			String pcode = c.getString(_id_pcode);
			String country = c.getString(_id_country);
			String type = c.getString(_id_type);					
			
			Address address = new Address(poBox, street, city, state, pcode, country, type);
			
			list.add(address);
		}
		
		
		c.close();
		
		return list;
		
	}

	@Override
	public Intent getContactIntent() {
		   // ACTION_PICK on the contacts URI opens the system contact picker, and the chosen
		   // contact's URI comes back in the result intent.
		   return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}
	
	public ArrayList<String> getContactNotes(Context context, String contactId){
		
		if(context == null)
			return null;
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<String> list = new ArrayList<String>();
		
			
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[]{contactId,
			     ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
			    null, orgWhere, orgWhereParams, null);
		// Only the first note row is read, and a null or empty note is dropped, so the list holds
		// zero or one entry.
		if (c.moveToFirst()) {
				int note_id = c.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);

			    String note =   c.getString(note_id);
			    if(note != null && note.length() > 0){
			    	list.add(note);
			    }

			}
		
		c.close();			
		
		
	return list;
	}

	@Override
	public Contact getContactOfPhonenumber(Context context, String phoneNumber) {
		if(context == null)
			return null;
		
		Contact retval = null;
		
		ContentResolver cr = context.getContentResolver();
		
		// The number is URI-encoded so that characters such as '+' or '#' stay inside one path
		// segment of the filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor phonesCursor = cr.query(uri, __colmunsNameId, null, null, null);
		try{
			
			// Only the first match is used; with no match retval stays null, and the finally block
			// closes the cursor either way.
			if(phonesCursor.moveToNext()) 
			{
			  String name = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			  String contactId = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			  retval = new Contact();
			  retval.setId(contactId);
			  retval.setDisplayName(name);
			}
		}finally{
			phonesCursor.close();
		}
		return retval;
	}

	public Organization getContactOrg(Context context, String contactId){
		
		if(context == null)
			return null;
		
		ContentResolver cr = context.getContentResolver();
		// Returned even when nothing matches, keeping its empty-string defaults; the title is
		// copied only when the company value is non-empty.
		Organization organization = new Organization();
			
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[]{contactId,
			     ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
			    null, orgWhere, orgWhereParams, null);
		if (c.moveToFirst()) {
				int org_id = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
			    int title_id = c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
			    String org =   c.getString(org_id);
			    String title = c.getString(title_id);
			    if(org != null && org.length() > 0){
			    	organization.setOrganization(org);	
			    	organization.setTitle(title);
			    }

			}
		
		c.close();			
		
		
	return organization;
	}
	

	@Override
	public Cursor getCuror() {
		return _cursor;
	}

	@Override
	public String getDisplayName(Context context, String id) {
		String name = null;
		// Any exception, including one raised by a null Context, is printed, and the method then
		// returns null.
		try{
			ContentResolver cr = context.getContentResolver();
			Cursor curor = null;
			//create the filter for the query
			final String WHERE =  ContactsContract.Contacts._ID + " = ?";
			
			//perform the query on the contacts table
			curor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, WHERE, new String[]{id}, null);
			if(curor.moveToFirst()){
				name = curor.getString(curor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			}		
			
			curor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return name;
	}	
	

	@Override
	public Cursor getEmailAddressCursor(Context context, String contactId) {
		
		if(context == null)
		return null;
	
	ContentResolver cr = context.getContentResolver();
	
	String where = null;
	String [] params = null;
	
	// A null contactId drops the filter, so the cursor covers the email rows of every contact; the
	// caller owns the returned cursor and must close it.
	if(contactId != null){
		where = ContactsContract.CommonDataKinds.Email.CONTACT_ID +"= ?";
		params = new String[]{contactId};
	}
	
	Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,where, params, null);

	return emails;
}

	@Override
	public ArrayList<Email> getEmailAddresses(Context context, String contactId) {
		
		
		if(context == null)
			return null;
		
		ArrayList<Email> list = new ArrayList<Email>();
		
		Cursor emails = getEmailAddressCursor(context, contactId);
		
		// The email type is read as text here, while getPhoneNumbers reads its type column as an
		// int.
		while (emails.moveToNext()) 
		{
		    int email_id = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		    int type_id = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
		    String email =   emails.getString(email_id);
		    String type = emails.getString(type_id);
		    
		    list.add(new Email(email, type));
		}
		
		emails.close();
		
		return list;
	}
	
	public ArrayList<IM> getIM(Context context, String contactId){
		
		
		if(context == null)
			return null;
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<IM> list = new ArrayList<IM>();
		
			
		String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + 
				ContactsContract.Data.MIMETYPE + " = ?";
		String[] imWhereParams = new String[]{contactId,
			     ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
			    null, imWhere, imWhereParams, null);
		// Only the first IM row is read; a null or empty value yields an empty list.
		if (c.moveToFirst()) {
				int im_id = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
			    int type_id = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE);
			    
			    String im =   c.getString(im_id);
			    String type = c.getString(type_id);
			    if(im != null && im.length() > 0){
			    	list.add(new IM(im, type));	
			    }

			}
		
		c.close();			
		
		
	return list;
	}
	
	@Override
	public Cursor getPhoneNumberCursor(Context context, String contactId) {

		if(context == null)
			return null;
	
		ContentResolver cr = context.getContentResolver();
		
		String where = null;
		String [] params = null;
		
		// As with emails, a null contactId returns phone rows for all contacts, and the caller
		// must close the cursor.
		if(contactId != null){
			where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"= ?";
			params = new String[]{contactId};
		}
		
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,where, params, null);

		return phones;
	}

	@Override
	public ArrayList<Phone> getPhoneNumbers(Context context, String contactId) {

		if(context == null)
			return null;
	
		ArrayList<Phone> list = new ArrayList<Phone>();
	
		Cursor phones = getPhoneNumberCursor(context, contactId);
	
		while (phones.moveToNext()) 
		{
		    int phone_id = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		    int type_id = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
		    String phoneNumber =   phones.getString(phone_id);
		    // The type stays the raw provider integer; PhoneType.create can map it to an enum
		    // constant, with unknown values becoming None.
		    int phoneType = phones.getInt(type_id);
		    
		    Phone phone = new Phone(phoneNumber, phoneType);
		    
		    list.add(phone);
		}
	
		phones.close();
		
		return list;
	}
	
	public void handleProgress(int total, int progress){
		// Progress reporting is optional; with no listener this does nothing.
		if(getProgressListener() == null)
			return;
		
		getProgressListener().onProgress(total, progress);
	}


	@Override
	public ContactList newContactList(Context context) {

		if(context == null)
			return null;
		
		
        String id        = null;
        
        ContentResolver cr = context.getContentResolver();
        
             
       
        ContactList contactList = new ContactList();
       
        // The all-contacts cursor is stored in the shared field, so it remains reachable through
        // getCuror after this method returns.
        _cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
         
        int index = 0;
        
        // A null cursor returns null before any progress call or onFinish.
        if(_cursor == null)
        	return null;
        
        // Reports (count, 0) before the loop; with three contacts the listener then sees (3,1),
        // (3,2) and (3,3), followed by onFinish.
        handleProgress(_cursor.getCount(), index);
               
        if(_cursor.getCount() > 0)
        {
            while(_cursor.moveToNext())
            {
            	// A failing row is printed and skipped, but finally still advances index, so
            	// progress reaches the total even when some rows fail.
            	try{
	    	           
	                Contact contact  = new Contact();
	                
	                id = _cursor.getString(_cursor.getColumnIndex(ContactsContract.Contacts._ID));
	                String name = _cursor.getString(_cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	                
	                contact.setId(id);
	                contact.setDisplayName(name);
	                contactList.add(contact);
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}finally{
            		index++;
                    handleProgress(_cursor.getCount(), index);
            	}
            }
        }
        if(getProgressListener() != null)
        	getProgressListener().onFinish();
        
        return contactList;
	}

	@Override
	public void setCuror(Cursor curor) {
		_cursor = curor;
		
	}

	@Override
	public String getEmailColumnName() {
		// These column names let callers read the cursors from getEmailAddressCursor and
		// getPhoneNumberCursor directly.
		return ContactsContract.CommonDataKinds.Email.DATA;
	}

	@Override
	public String getPhoneNumberColumnName() {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}

	@Override
	public int getVersion() {
		return 5;
	}





}
