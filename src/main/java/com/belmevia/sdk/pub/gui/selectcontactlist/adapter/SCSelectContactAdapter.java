/*
 * Turns a contacts cursor into select-contact list rows. Each row's data is an SCFriendData built
 * by onCreateData, rows are grouped under the upper-cased first letter of the display name, and
 * each controller gets a fresh SCSelectContactItemDecorator. Column indices are looked up from the
 * first cursor seen and cached in _indices, so every later cursor must keep the same column
 * layout. The base class is also given DISPLAY_NAME_PRIMARY as a column name, along with the
 * factory and view description.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.decorator.SCSelectContactItemDecorator;

public class SCSelectContactAdapter extends SCBaseControllerCursorAdapter<SCFriendData, ISelectContactItemController, ISelectContactItemControllerFactory, IDecorator<ISelectContactItemController>> {
	

	/**
	 * Stays null until the first onCreateData call fills it through ensureIndices, and is never
	 * refreshed after that.
	 */
	private Indices _indices;
	
	
	private static final String[] __projection = new String[] {
		ContactsContract.Data._ID,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        Contacts.DISPLAY_NAME_PRIMARY,
        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
        ContactsContract.CommonDataKinds.Email.DATA
	};

	
	private class Indices {
		public int displayName;
		public int contactId;
		public int email;
		public int photoId;
	}
	
	public SCSelectContactAdapter(Context context, Cursor c, int flags, ISelectContactItemControllerFactory factory, SCViewDescription viewInfo, int listViewId) {
		super(context, c, flags, Contacts.DISPLAY_NAME_PRIMARY, factory, viewInfo, listViewId);
	}
	
	/**
	 * Only the first call does the lookups; later calls return at once, even when given a
	 * different cursor. A column the cursor lacks gets -1 from getColumnIndex.
	 */
	private void ensureIndices(Cursor cursor) {
		if(_indices != null)
			return;
		
		_indices = new Indices();
		_indices.contactId = cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
		_indices.displayName = cursor.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY);
		_indices.email	= cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		_indices.photoId = cursor.getColumnIndex(Phone.PHOTO_ID);
	}




	@Override
	protected String getGroupName(Cursor item, int position) {
		// Builds a full SCFriendData only to read the display name through getManager. For
		// example, "anna" gives group "A", and a name that StringUtil2.isEmpty treats as empty
		// gives the group "".
		String name = onCreateData(item).getManager().getDisplayName();
		return !StringUtil2.isEmpty(name) ?  (""+ name.charAt(0)).toUpperCase() : "";
	}

	@Override
	protected SCFriendData onCreateData(Cursor cursor) {
		ensureIndices(cursor);
		
		SCFriendData result = new SCFriendData();

		// The contact id is read as an int and stored as text, so 42 becomes "42".
		final String contactId = String.valueOf(cursor.getInt(_indices.contactId));
		result.setId(contactId);
		result.setDisplayName(cursor.getString(_indices.displayName));
		result.setEmail(cursor.getString(_indices.email));
		return result;
	}

	@Override
	protected IDecorator<ISelectContactItemController> onCreateDecorator(ISelectContactItemController controller) {
		// Each controller gets its own decorator in the default non-inverse mode.
		return new SCSelectContactItemDecorator();
	}

}
