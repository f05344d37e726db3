/*
 * Adapts a cursor of group members to list rows. Each row is mapped into an SCFriendData, given a
 * controller from the supplied factory, and styled by a new SCGroupMemberListItemDecorator. Rows
 * are sectioned by the uppercased first character of the member's display name. Both constructors
 * pass the same column key, "dipslay_name", to the base adapter.
 */
package com.belmevia.sdk.pub.gui.groupmembers.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.gui.groupmembers.decorator.SCGroupMemberListItemDecorator;

public class SCGroupMemberCursorAdapter extends SCBaseControllerCursorAdapter<SCFriendData
	, IGroupMemberListItemController
	, IGroupMemberListItemControllerFactory 
	, IDecorator<IGroupMemberListItemController>>  {

	public SCGroupMemberCursorAdapter(Context context, Cursor c, int flags,
			IGroupMemberListItemControllerFactory factory,
			SCViewDescription viewDescription, int groupMode) {
		super(context, c, flags, "dipslay_name", factory, viewDescription, groupMode);
	}

	@Override
	protected String getGroupName(Cursor c, int group) {
		// Maps the current row again to read the display name. For example, "anna" gives the
		// header "A", and an empty name gives "".
		SCFriendData fd = onCreateData(c);
		String key = fd.getManager().getDisplayName();
		if(!StringUtil2.isEmpty(key)){
			key = "" + key.charAt(0);
			key = key.toUpperCase();
			return key;
		}
		return "";		
	}

	public SCGroupMemberCursorAdapter(Context context, Cursor c, int flags,
			int itemIconWidth, int itemIconHeight,
			IGroupMemberListItemControllerFactory factory,
			SCViewDescription viewDescription, int groupMode) {
		super(context, c, flags, itemIconWidth, itemIconHeight, "dipslay_name", factory, viewDescription, groupMode);
	}

	@Override
	protected SCFriendData onCreateData(Cursor c) {
		// Any mapping exception is printed and swallowed, so callers receive null for a row that
		// cannot be mapped.
		SCFriendData ret = null;
		try{
			ret = SCFriendData.mapStarCursor(c);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected IDecorator<IGroupMemberListItemController> onCreateDecorator(
			IGroupMemberListItemController controller) {
		// Each call returns a new decorator instance, whatever controller is passed.
		return new SCGroupMemberListItemDecorator();
	}

}
