/*
 * Provides the cursor adapter for contact rows, configured to group by the "display_name" column.
 * Each cursor row becomes SCFriendData through ContactsContractUtil, and each controller gets its
 * own SCContactListItemDecorator. Section headers are the uppercase first letter of the display
 * name.
 */
package com.belmevia.sdk.pub.gui.contacts.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contactlistitem.decorator.SCContactListItemDecorator;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public class SCContactAdapter extends SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> {

	public SCContactAdapter(final Context context, final Cursor c, int flags,
			IContactListItemControllerFactory controllerFactory, final SCViewDescription vd, final int groupByMode) {
		super(context, c, flags, "display_name", controllerFactory, vd, groupByMode);


	}

	/**
	 * Builds the full friend data for the row and takes its display name; the column index is not
	 * read. For example, "anna" gives "A". An empty name gives "".
	 */
	@Override
	protected String getGroupName(Cursor c, int groupByColumn) {
		SCFriendData item = onCreateData(c);
		String name = item.getManager().getDisplayName();
		if (!StringUtil2.isEmpty(name))
			return ("" + name.charAt(0)).toUpperCase();
		return "";
	}

	@Override
	protected SCFriendData onCreateData(final Cursor cursor) {
		return ContactsContractUtil.fromContactCursor(cursor, false);
	}

	/**
	 * Creates a new decorator on each call. Its only shared state is the static icon cache.
	 */
	@Override
	protected IDecorator<IContactListItemController> onCreateDecorator(
			IContactListItemController controller) {
		return new SCContactListItemDecorator<IContactListItemController>();
	}



}
