/*
 * Builds friend-list rows from a database cursor. Each row is mapped to an SCFriendData and given
 * a select-friend decorator. Rows are grouped under the upper-cased first letter of the friend's
 * display name.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.decorator.SCSelectFriendListItemDecorator;

public class SCSelectFriendCursorAdapter
        extends
        SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> {


    public SCSelectFriendCursorAdapter(Context context, Cursor c, int flags, ISelectFriendListItemControllerFactory factory, SCViewDescription vd, int layoutres) {
        super(context, c, flags, "dipslay_name", factory, vd, layoutres);
    }

    @Override
    protected SCFriendData onCreateData(Cursor c) {
        // If the cursor row cannot be mapped, the failure is printed and swallowed, and null is
        // returned.
        SCFriendData result = null;
        try {
            result = SCFriendData.mapStarCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected IDecorator<ISelectFriendListItemController> onCreateDecorator(ISelectFriendListItemController controller) {
        // Each controller gets a new decorator in its default, non-inverted mode. The controller
        // argument is not used.
        return new SCSelectFriendListItemDecorator();
    }

    @Override
    protected String getGroupName(Cursor c, int position) {
        SCFriendData data = onCreateData(c);

        // For example, the display name "anna" gives the group "A", and an empty name leaves the
        // group as the empty string.
        String value = "";
        String name = data.getManager().getDisplayName();
        if(!StringUtil2.isEmpty(name)){
            value = ("" + name.charAt(0)).toUpperCase();
        }
        return value;
    }


}
