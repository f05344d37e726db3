/*
 * A board cursor adapter for call history rows. It offers a decorator map that is the SDK default
 * with the Call entry set to the app's call decorator. It inflates the app's call row layout for
 * incoming and outgoing call rows and leaves every other row type to the base adapter.
 */
package com.tallanix.mobile.android.data.callhistory;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.adapter.SCBoardCursorAdapter;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.tallanix.mobile.android.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * The call history's rows: the board's adapter with the app's call row layout and call decorator.
 */
public class CallHistoryCursorAdapter extends SCBoardCursorAdapter {

    /**
     * This is a TreeMap copy of the default map, so the put below leaves DEFAULT_DECORATOR_MAP
     * unchanged. The copy is filled once, when the class loads.
     */
    public static final Map<SCBoardListItemType, SCBoardListItemBaseDecorator> DECORATOR_MAP =
            new TreeMap<SCBoardListItemType, SCBoardListItemBaseDecorator>(DEFAULT_DECORATOR_MAP);

    static {
        // Sets the Call entry in this copy and replaces the default decorator for that type, if
        // there is one.
        DECORATOR_MAP.put(SCBoardListItemType.Call, new CallHistoryItemDecorator());
    }

    /**
     * The decorators argument goes to the base class as given. The constructor never reads
     * DECORATOR_MAP itself, so a caller that wants the call decorator must pass that map.
     */
    public CallHistoryCursorAdapter(final Context context, final Cursor cursor, final IBoardListItemControllerFactory factory,
            final SCViewDescriptionMap viewDescriptions, final Map<SCBoardListItemType, SCBoardListItemBaseDecorator> decorators,
            final int flags) {
        super(context, cursor, factory, viewDescriptions, decorators, flags);
    }

    @Override
    protected View onInflateView(final LayoutInflater inflater, final Cursor cursor, final SCBoardEventData data, final ViewGroup root) {
        final int type = getItemViewType(cursor);
        // Only the two call view types get the app layout. attachToRoot is false, so the list
        // attaches the row itself.
        if (type == TYPE_IN_CALL || type == TYPE_OUT_CALL)
            return inflater.inflate(R.layout.app_callhistory_item, root, false);
        return super.onInflateView(inflater, cursor, data, root);
    }
}
