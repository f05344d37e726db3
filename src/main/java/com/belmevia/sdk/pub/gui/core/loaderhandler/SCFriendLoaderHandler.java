/*
 * Loads friend records through an SCFriendLoader and binds them to the list view, sorted on
 * "dipslay_name" and filtered by the base class's query and mask. onCreateLoader answers only the
 * handler's own loader id and returns null for any other. onContactsLoadFinished restarts the load
 * when the cursor is closed. It stops when the context provider or its loader context is missing.
 * Otherwise it builds an SCFriendCursorAdapter from the stored item controller factory and view
 * description, or swaps the cursor into the adapter already on the list. onLoaderReset only logs,
 * so the adapter keeps its cursor across a reset.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loader.SCDaoLoader;
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.j256.ormlite.dao.Dao;

public class SCFriendLoaderHandler extends SCBaseFriendLoaderHandler<Cursor> {

    public SCFriendLoaderHandler(ILoaderHandlerContextProvider contextProvider, IListViewProvider listViewProvider,
                                 IFriendListItemControllerFactory itemControllerFactory, SCViewDescription itemViewDescription, int filter) {
        super(contextProvider, listViewProvider, itemControllerFactory, itemViewDescription, filter);
        Ln.d("fc_tmp", "SCFriendLoaderHandler() - contextProvider: %s", contextProvider);
    }

    /**
     * Null-safe at two levels: a missing provider or a missing list view both give null. A
     * non-CursorAdapter on the list makes the cast throw.
     */
    protected CursorAdapter getListAdapter() {
        IListViewProvider lvp = getListViewProvider();
        if(lvp == null) return null;

        AbsListView lv = lvp.getListView();
        return lv == null ? null : (CursorAdapter)lv.getAdapter();
    }

    /**
     * Builds the friend adapter with the friend item layout, the standard list header layout and
     * its title view id. It passes a final int argument of 0.
     */
    protected SCBaseControllerCursorAdapter<SCFriendData, IFriendListItemController, IFriendListItemControllerFactory, IDecorator<IFriendListItemController>> onCreateAdapder(Cursor cursor, IFriendListItemControllerFactory itemControllerFactory, SCViewDescription itemViewDescription) {
        Ln.d("fc_tmp", "SCFriendLoaderHandler.onCreateAapder() - this: %s", this);
        return new SCFriendCursorAdapter(getContext(), cursor, R.layout.sc_friend_listitem, R.layout.sc_std_list_header, R.id.list_header_title, itemControllerFactory, itemViewDescription, 0);
    }

    // LoadCallbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Ln.d("fc_db", "SCFriendLoaderHandler.onCreateLoader() - %d / %d", id, getLoaderId());

        SCDaoLoader<Dao<SCFriendData, String>, SCFriendData, String> l;
        if (id == getLoaderId()) {
            // A null query becomes an empty string before it reaches onCreateFilter.
            final String fu = StringUtil2.nullToEmpty(getFilterQuery());
            l = new SCFriendLoader(getContext(), SCFriendData.PROJECTION_ALL);
            // The column name string is handed to the loader exactly as written.
            l.addOrderBy("dipslay_name", true);
            l.setFilter(onCreateFilter(fu, getFilterMask()));
        } else {
            // Foreign ids get no loader.
            l = null;
        }
        return l;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        Ln.d("fc_db", "SCFriendLoaderHandler.onLoaderReset()");
    }

    @Override
    protected synchronized void onContactsLoadFinished(Cursor cursor, IFriendListItemControllerFactory itemControllerFactory) {
        Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - listViewProvider: %s", getListViewProvider());
        Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - cursor: %s, isClosed: %b, count: %d",
                cursor, cursor == null || cursor.isClosed(), cursor == null ? -1 : cursor.getCount());
        // A closed cursor cannot be shown, so a new load is requested and nothing is bound.
        if(cursor.isClosed()){
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - the cursor is already closed -> ignore this!");
            restart();
            return;
        }

        // Without a context provider there is nothing to bind against, so the result is dropped.
        if(getContextProvider() == null) {
            return;
        }
        // getLoaderActivity() is dereferenced directly, so this check relies on the provider
        // returning an activity. A null loader context drops the result.
        if (getContextProvider().getLoaderActivity().getLoaderContext() == null) {
            return;
        }
        CursorAdapter adapter = getListAdapter();
        // A null adapter means the first result since the list was set up, so a new adapter is
        // built around this cursor.
        if(adapter == null){
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - current Adapter is null...");

            if(getContextProvider() == null){
                Ln.e("fc_error", "* * * Error: FriendLoaderHandler.onContactsLoadFinished() - Mediator is null!");
                return;
            }

            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - create new adapter..., this: %s", this);
            // The factory and view description come from the handler's getters.
            final SCBaseControllerCursorAdapter a = onCreateAdapder(cursor, getItemControllerFactory(), getItemViewDescription());

            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping cursor...");
            // Attaching the adapter makes the list show the cursor's rows at once.
            getListView().setAdapter(a);
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - new adpapter successfully set. list count: %d", getListView().getCount());
        }
        else{
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
            // Later results reuse the adapter; changeCursor closes the cursor it replaces.
            adapter.changeCursor(cursor);
            Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
        }

        Ln.d("fc_tmp", "SCFriendLoaderHandler.onContactsLoadFinished() - done.");
    }
}
