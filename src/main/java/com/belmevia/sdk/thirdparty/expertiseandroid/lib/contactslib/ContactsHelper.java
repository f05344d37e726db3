/*
 * Implements ContactsInterface on top of the Android contacts provider, reached through the stored
 * Context's ContentResolver. Searches and listings run a query and hand the open cursor to
 * PersonIterator or PersonContactIterator, while single-row lookups read the first row and close
 * the cursor themselves. Writes send one ContentProviderOperation per applyBatch call and report
 * either a positive affected-row count or the id parsed from the inserted row's URI. Whole
 * PersonContact writes first write the raw-contact row and then insert or update each attached
 * data element in turn.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators.PersonContactIterator;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators.PersonIterator;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.DataElement;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.EmailAddress;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.PersonContact;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.PostalAddress;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.TelephoneNumber;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ContactsHelper implements ContactsInterface
{
	public static final String TAG = "Helper";
	/**
	 * Columns queried for each raw contact by listContacts(String), mixing Data, RawContacts and
	 * Contacts column names against the raw-contacts table.
	 */
	public static String[] PERSON_CONTACTS_PROJECTION =
	{ 
			Data._ID,
			Data.CONTACT_ID,
			RawContacts.ACCOUNT_NAME, 
			RawContacts.ACCOUNT_TYPE, 
			Contacts.DISPLAY_NAME, 
			
	};
	
    /**
     * Used only to obtain the ContentResolver for every query and batch.
     */
    private final Context ctx;

    /**
     * Helper class constructor
     * @param ctx Application context
     */
    public ContactsHelper(Context ctx) 
    {
        this.ctx = ctx;
    }	
    
	@Override
    public Iterator<Person> filterSearch (Uri target, String filter)
    {    	
		return new PersonIterator(internalFilterSearch(target, filter));
    }	
	
	@Override
	public Iterator<Person> telephoneSearch (String filter)
	{
		return new PersonIterator(internalTelephoneSearch(filter));
		
	}
	
	@Override	
	public Iterator<Person> fullSearch(String mimetype, String data)
	{
		return new PersonIterator(internalFullSearch(mimetype, data));		
	}	

	@Override
	public Iterator<Person> complexSearch (Map<String, String> map)
	{
		// One cursor per map entry: each key is read as a mimetype and its value as the DATA1
		// value to match. An empty map yields a zero-length array.
		Cursor[] result = new Cursor[map.size()];
		int i = 0;
		
		for(String key : map.keySet())
		{
			result[i] = internalFullSearch(key, map.get(key));
			i++;
		}
		
		// All cursors go to CursorUtils.intersect, and its single cursor feeds the iterator; none
		// is closed here.
		return new PersonIterator(CursorUtils.intersect(result));
	}
	
	@Override
	public Iterator<Person> list ()
	{
		String[] projection = 
			{
				Contacts._ID,
				Contacts.DISPLAY_NAME
			};		
		
		Cursor cursor = ctx.getContentResolver().query(
							Contacts.CONTENT_URI, 
							projection, 
							null, 
							null,
							null);
		
		// The cursor is not closed here; it is handed to the iterator with every aggregated
		// contact's id and display name.
		return new PersonIterator(cursor);
	}
	
	@Override
	public Iterator<PersonContact> listContacts ()
	{	
		// A null account type means no WHERE clause, so every raw contact is listed.
		return listContacts(null);
	}

	@Override
	public Person getPersonById (long id)
	{		
	    String[] projection =
        {
			Contacts._ID,
			Contacts.DISPLAY_NAME
        };
    	
		Uri personHref = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		Cursor c = ctx.getContentResolver().query(personHref, projection, null, null, null);
		
		try
		{
			// Columns are read by position in projection order: 0 is _ID and 1 is DISPLAY_NAME. No
			// matching row returns null, and finally closes the cursor on both paths.
			if (c.moveToFirst()) 
			{		 
				return Person.recoverPerson(c.getLong(0), c.getString(1));
			}

			return null;
		}
		finally
		{
			c.close();
		}
	}

	@Override
	public PersonContact getPersonContactById (long id)
	{		
	    String[] projection =
        {
			RawContacts._ID,
			RawContacts.CONTACT_ID,
			RawContacts.ACCOUNT_NAME,
			RawContacts.ACCOUNT_TYPE
        };
	    
		Uri personContactHref = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		Cursor c = ctx.getContentResolver().query(personContactHref, projection, null, null, null);		
		try
		{
			// An id with no raw-contact row returns null. Otherwise columns 0 to 3 follow the
			// projection order: id, contact id, account name, account type.
			if (!c.moveToFirst())
				return null;
			
			return PersonContact.recoverPersonContact(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3));
		}
		finally
		{
			c.close();
		}
	}
	
	@Override
    public boolean update(PersonContact personContact)
    	throws RemoteException, OperationApplicationException
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();        
        // Only the raw-contact row's account type and name are rewritten, and the outcome of this
        // batch alone decides the return value.
        operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, personContact.id))
            .withValue(RawContacts.ACCOUNT_TYPE, personContact.accountType)
            .withValue(RawContacts.ACCOUNT_NAME, personContact.accountName)
            .build());

        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);        
        DataElement n = personContact.name;
        
        // Update or insert the name
        if (n != null) 
        {			
        	// An id of 0 means the element was never stored, so it is inserted and takes the new
        	// row id; any other id updates that data row in place.
        	if (n.id == 0)
        		n.id = add(n);
        	else
        		update(n);
		}
        
        // Phones, emails and postal addresses follow the same insert-or-update rule. A failing
        // batch throws and leaves the elements written before it already stored.
        for (DataElement e : personContact.telephoneNumbers) 
        {
        	if (e.id == 0)
        		e.id = add(e);
        	else 
        		update(e);
		}
        
        for (DataElement e : personContact.emailAddresses) 
        {
        	if (e.id == 0)
        		e.id = add(e);
        	else 
        		update(e);
		}
        
        for (DataElement e : personContact.postalAddresses) 
        {
        	if (e.id == 0)
        		e.id = add(e);
        	else 
        		update(e);
		}
        
        printDebug("Update PC", result);
        
        // True when the first and only operation reported at least one affected row; the
        // data-element results do not change it.
        return (result.length > 0 && result[0].count > 0);
    }	
	
	@Override
	public boolean delete (PersonContact personContact)
			throws RemoteException, OperationApplicationException
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(
				ContentProviderOperation.newDelete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, personContact.id)).build());		
        ContentResolver cr = ctx.getContentResolver();        
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
        
        printDebug("DeletePersonContact", result);
        
        return (result.length > 0 && result[0].count > 0);
	}

	@Override
	public long add (PersonContact personContact)
			throws RemoteException, OperationApplicationException
	{
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(
        		RawContacts.ACCOUNT_TYPE, 
        		personContact.accountType).withValue(RawContacts.ACCOUNT_NAME,
        				personContact.accountName);

        long contactId = personContact.personId;
        // The new raw contact is tied to an existing aggregate only when personId is not NO_ID
        // (0); otherwise CONTACT_ID is left out of the insert.
        if (contactId != NO_ID) 
        {
        	builder.withValue(RawContacts.CONTACT_ID, contactId);
		}
        
        operations.add(builder.build());

        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, operations);;
        long id = INVALID_ID;
        
        // The id is the last path segment of the inserted row's URI. If the batch returned
        // anything but one result, the id stays INVALID_ID (-1).
        if (results.length == 1) 
        {
            id = ContentUris.parseId(results[0].uri);
        }
        
        // setNewId runs before the data-element inserts below, each of which takes its raw contact
        // id from element.personContactId.
        personContact.setNewId(id);
        // Re-reading the stored row copies the provider's CONTACT_ID back into personId; if no row
        // is found, personId is kept.
        PersonContact p = getPersonContactById(id);
        if (p != null)
        	personContact.personId = p.personId;
        DataElement n = personContact.name;           
        // Every attached element is inserted regardless of its current id, and the returned row id
        // is stored on it.
        if (n != null)
        	n.id = add(n);
        
        for (TelephoneNumber telefoneNumber : personContact.telephoneNumbers) 
        {
        	telefoneNumber.id = add(telefoneNumber);				
		}
        
        for (EmailAddress emailAddress : personContact.emailAddresses) 
        {
        	emailAddress.id = add(emailAddress);				
		}
        
        for (PostalAddress postalAddress : personContact.postalAddresses) 
        {
        	postalAddress.id = add(postalAddress);				
		}

        return id;
	}
	
	@Override	
	public boolean updatePersonContact (long id, Map<String,String> data) throws RemoteException, OperationApplicationException
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id));
		
		// Each map entry sets the column named by its key to its value.
		for(String key : data.keySet())
		{
			builder.withValue(key, data.get(key));
		}
		
		operations.add(builder.build());

		ContentResolver cr = ctx.getContentResolver();
		ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);		
        printDebug("Update Data", result);		
		
		return (result.length > 0 && result[0].count > 0);		
	}	
    
    @Override
    public boolean delete(Person person)
    	throws RemoteException, OperationApplicationException
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The id is an aggregated contact id from Contacts, not a raw-contact id.
        operations.add(ContentProviderOperation.newDelete(
        		ContentUris.withAppendedId(
        				Contacts.CONTENT_URI, 
        				person.id)).build());

        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
        printDebug("DeletePerson", result);
        return (result.length > 0 && result[0].count > 0);        
    }  	
    
    @Override
    public boolean update (Person person)
    	throws RemoteException, OperationApplicationException
    {    	
    	PersonContact p = null;
    	
    	// The loop keeps only the last PersonContact the iterator yields, so earlier ones are not
    	// written. With none, nothing is written and false is returned.
    	for(Iterator<PersonContact> it = person.personContactsIterator(); it.hasNext();)
    	{
    		p = it.next();
    	}
    	
    	if (p == null)
    		return false;
    	
    	boolean result = true;
    	
    	// An id of 0 means not yet stored. An insert succeeds with any id other than INVALID_ID;
    	// an update uses the row-count check in update(PersonContact).
    	if (p.id == 0)
    	{
    		result = add(p) != INVALID_ID;
    	}
    	else
    	{
    		result = update(p);
    	}
    	
    	Log.d("JUNIT", "Add ou update ID = " + p.id);
    	
    	return result;
    }  

    @Override
    public boolean updateData (long id, Map<String,String> data)
    	throws RemoteException, OperationApplicationException
    {    	
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Targets the generic Data table by data-row id; the map keys are used as column names.
        Builder builder = 
        		ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI, id));
        
        for(String key : data.keySet())
        {
        	builder.withValue(key, data.get(key));
        }
        
        operations.add(builder.build());
        
        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
        printDebug("Update Data", result);
        return (result.length > 0 && result[0].count > 0);        
    }      
    
    private Cursor internalFilterSearch (Uri target, String filter)
    {
		String[] projection = 
			{
				Data.CONTACT_ID,
				Contacts.DISPLAY_NAME
			};
    	
		// The filter text is URI-encoded and appended as the last path segment of target, so
		// spaces or slashes in it stay inside one segment.
		Uri filterUri = Uri.withAppendedPath(target, Uri.encode(filter));		
		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor = cr.query(filterUri, projection, null, null, null);
    	
        return cursor;
    }

	private Cursor internalFullSearch (String mimetype, String data)
	{
		String[] projection =
		{
			Data.CONTACT_ID,
			Contacts.DISPLAY_NAME
		};
		
		// Matches rows whose DATA1 equals data and whose MIMETYPE equals mimetype. The argument
		// array follows the placeholder order, data first: mimetype M and value "555" bind as
		// DATA1='555' AND MIMETYPE='M'.
		String condition = Data.DATA1 + "=? AND " + Data.MIMETYPE + "=?";
		String[] paramns = { data, mimetype };
		
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = cr.query(Data.CONTENT_URI, projection, condition, paramns, null);
		
		return c;		
	}
  
	private Cursor internalTelephoneSearch (String filter)
	{
		String[] projection =
		{
			Data._ID,
			PhoneLookup.DISPLAY_NAME,
			PhoneLookup.TYPE
		};

		// The encoded number is appended to PhoneLookup's filter URI, so the provider does the
		// phone-number matching.
		Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(filter));
		ContentResolver cr = ctx.getContentResolver();
		return cr.query(phoneUri, projection, null, null, null);
	}
    
	private void printDebug(String title, ContentProviderResult[] operations)
	{
		// Logs each result under TAG and, when the result carries one, the URI of the inserted
		// row.
		for(ContentProviderResult result : operations)
		{
			Log.d(TAG, result.toString());
			if (result.uri != null)
				Log.d(TAG, "URI=" + result.uri.toString());
		}
	}

	public Iterator<PersonContact> listContacts(String accountType) 
	{		
		String[] args = null;
		String where = null;
		
		// A null or empty account type leaves the query unfiltered; otherwise only raw contacts
		// whose ACCOUNT_TYPE equals it are returned.
		if (accountType != null && accountType.length() > 0)
		{			
			args =  new String[] { accountType };			
			where = RawContacts.ACCOUNT_TYPE + "=?";
		}
		
		Cursor c = ctx.getContentResolver().query(RawContacts.CONTENT_URI, PERSON_CONTACTS_PROJECTION, where, args, null);
		
		return new PersonContactIterator(c);
	}

	@Override
	public boolean delete (DataElement element)
			throws RemoteException, OperationApplicationException
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(
				ContentProviderOperation.newDelete(ContentUris.withAppendedId(Data.CONTENT_URI, element.id)).build());		
        ContentResolver cr = ctx.getContentResolver();        
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
        
        printDebug("DeleteData", result);
        
        return (result.length > 0 && result[0].count > 0);
	}

	@Override
	public long add (DataElement element)
			throws RemoteException, OperationApplicationException
	{
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The row is attached to its raw contact through personContactId and typed by mimetype
        // before any dataN column is set.
        Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
        											.withValue(Data.RAW_CONTACT_ID, element.personContactId)
        											.withValue(Data.MIMETYPE, element.mimetype);

        String[] values = element.getDataColumns();
        
        // Array index i maps to column data(i+1), so index 0 goes to data1 and index 2 to data3.
        // Null entries are skipped: an array {"x", null, "z"} writes only data1 and data3.
        for(int i = 0; i < values.length; i++)
        {
        	if (values[i] != null)
        		builder.withValue("data" + (i + 1), values[i]);        	
        }        
        
        operations.add(builder.build());

        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, operations);;
        long id = INVALID_ID;
        
        // As in add(PersonContact), the id comes from the returned URI and stays INVALID_ID unless
        // exactly one result came back.
        if (results.length == 1) 
        {
            id = ContentUris.parseId(results[0].uri);
        }

        return id;
	}
	
	
	@Override
	public boolean update (DataElement element) 
		throws RemoteException, OperationApplicationException
	{
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Rewrites the row's raw contact id and mimetype as well as its data columns.
        Builder builder = 
        		ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI,
    					element.id))
    					.withValue(Data.RAW_CONTACT_ID, element.personContactId)
    					.withValue(Data.MIMETYPE, element.mimetype);
        
        String[] values = element.getDataColumns();
        
        // Only non-null entries are written, so a null entry leaves that dataN column with its
        // current value rather than clearing it.
        for(int i = 0; i < values.length; i++)
        {
        	if (values[i] != null)
        		builder.withValue("data" + (i + 1), values[i]);        	
        }        
        
        operations.add(builder.build());
        
        ContentResolver cr = ctx.getContentResolver();
        ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, operations);
        printDebug("Update Data", result);
        return (result.length > 0 && result[0].count > 0);        
	}
}
