/*
 * Declares contacts operations at three levels: aggregated people (Person), per-account raw
 * contacts (PersonContact) and single data rows (DataElement). Searches and listings return
 * iterators and id lookups return one object. Writes return a success flag or a new id, and pass
 * on the provider's RemoteException and OperationApplicationException.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib;

import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.DataElement;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.PersonContact;

import java.util.Iterator;
import java.util.Map;

public interface ContactsInterface 
{
	/**
	 * Returned by ContactsHelper's add methods when the insert batch did not yield exactly one
	 * result, so no new row id could be read.
	 */
	public long INVALID_ID = -1;
	/**
	 * Marks an unset id. ContactsHelper's add(PersonContact) links the new raw contact to an
	 * existing contact only when personId differs from this value, and its updates treat element
	 * and raw-contact ids of 0 as not yet stored.
	 */
	public long NO_ID = 0;
	
	Iterator<Person> filterSearch (Uri target, String filter);
	Iterator<Person> telephoneSearch (String filter);
	Iterator<Person> fullSearch (String mimetype, String data);
	Iterator<Person> list ();
	Person getPersonById (long id);
	boolean delete (Person person) throws RemoteException, OperationApplicationException;
	boolean update (Person person) throws RemoteException, OperationApplicationException;
	boolean updateData (long id, Map<String,String> data) throws RemoteException, OperationApplicationException;
	Iterator<Person> complexSearch (Map<String, String> map);
	
	Iterator<PersonContact> listContacts ();
	PersonContact getPersonContactById (long id);
	boolean delete (PersonContact personContact) throws RemoteException, OperationApplicationException;
	long add (PersonContact personContact) throws RemoteException, OperationApplicationException;
	boolean update (PersonContact personContact) throws RemoteException, OperationApplicationException;	
	boolean updatePersonContact (long id, Map<String,String> data) throws RemoteException, OperationApplicationException;
	
	boolean delete ( DataElement element ) throws RemoteException, OperationApplicationException;
	long add ( DataElement element ) throws RemoteException, OperationApplicationException;
	boolean update (DataElement element) throws RemoteException, OperationApplicationException;
}
