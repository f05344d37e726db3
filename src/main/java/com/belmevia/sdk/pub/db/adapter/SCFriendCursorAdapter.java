package com.belmevia.sdk.pub.db.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.SCFriendListItemDecorator;

/**
 * A cursor adapter for {@link SCFriendData}
 *
 * @see IFriendListItemController
 *
 */
public class SCFriendCursorAdapter extends
        SCBaseControllerCursorAdapter<SCFriendData, IFriendListItemController, IFriendListItemControllerFactory, IDecorator<IFriendListItemController>> {

    /**
     * Constructs a new {@link SCFriendCursorAdapter}.
     * For the parameters see {@link SCBaseControllerCursorAdapter}.
     */
    public SCFriendCursorAdapter(Context ctx, Cursor c, int flags, IFriendListItemControllerFactory controllerFactory, SCViewDescription viewDescription, int displayMode) {
        // The column name string is passed to the base class exactly as spelled, so it must match
        // the cursor's column name.
        super(ctx, c, flags, "dipslay_name", controllerFactory, viewDescription, displayMode);
    }

    /**
     * Constructs a new {@link SCFriendCursorAdapter}.
     * For the parameters see {@link SCBaseControllerCursorAdapter}.
     */
    public SCFriendCursorAdapter(Context ctx, Cursor c, int flags, int minGroupSize, int minPageSize, IFriendListItemControllerFactory controllerFactory, SCViewDescription viewDescription, int displayMode) {
        super(ctx, c, flags, minGroupSize, minPageSize, "dipslay_name", controllerFactory, viewDescription, displayMode);

    }

    /**
     * Gets the (first letter) group name for friend groups.
     */
    @Override
    protected String getGroupName(Cursor cursor, int ndx) {
        SCFriendData friend = onCreateData(cursor);

        String name = friend.getManager().getDisplayName();
        if (!StringUtil2.isEmpty(name)) {
            // The group key is the first character upper-cased with the default locale; "anna"
            // goes under "A". Null or empty names go into the "" group.
            String ret = "" + name.charAt(0);
            return ret.toUpperCase();
        } else
            return "";
    }

    /**
     * Returns the {@link SCFriendData} object from the cursor.
     */
    @Override
    protected SCFriendData onCreateData(Cursor c) {
        // Any mapping exception is printed and becomes a null return, so callers get null rather
        // than an exception.
        try {
            return SCFriendData.mapStarCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates an Decorator for the {@link IFriendListItemController}
     */
    @Override
    protected IDecorator<IFriendListItemController> onCreateDecorator(IFriendListItemController controller) {
        return new SCFriendListItemDecorator<IFriendListItemController>();
    }
}
