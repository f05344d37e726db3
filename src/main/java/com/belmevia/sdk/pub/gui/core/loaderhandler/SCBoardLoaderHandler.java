/*
 * Feeds board event rows from a DAO-backed loader into the list view given by the list view
 * provider. onCreateLoader builds an SCBoardLoader for the handler's own loader id. The loader is
 * capped at _limit rows, ordered on "timevalue" with its reverse flag set, and filtered by the
 * user id, query and mask held in the base class. When loading finishes, a null or closed cursor
 * triggers restart(); otherwise the cursor either seeds a new adapter from onCreateAapder or
 * replaces the existing adapter's cursor. onLoaderReset clears that cursor again.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader;
import com.belmevia.sdk.pub.gui.core.loader.SCDaoLoader;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.j256.ormlite.dao.Dao;

public class SCBoardLoaderHandler extends SCBaseBoardLoaderHandler<Cursor> {

    public interface Mediator {
        Activity getLoaderActivity();
    }

    /**
     * Starts as true and only changes through setAutoScroll.
     */
    private boolean  _autoScroll = true;

    public SCBoardLoaderHandler(ILoaderHandlerContextProvider contextProvider, IListViewProvider listViewProvider, String filterUserid, SCViewDescriptionMap viewDescriptions, IBoardListItemControllerFactory itemMediatorFactory) {
        super(contextProvider, listViewProvider, filterUserid, viewDescriptions, itemMediatorFactory);
    }

    /**
     * Returns null when there is no provider or no adapter has been set yet, and
     * onMessagesLoadFinished reads that null as a first load. The cast fails with a
     * ClassCastException if the list holds an adapter that is not a CursorAdapter.
     */
    protected CursorAdapter getListAdapter() {
        if(_listViewProvider == null) return null;
        return (CursorAdapter)_listViewProvider.getListView().getAdapter();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        Ln.d("fc_tmp", "SCBoardLoaderHandler.onCreateLoader() - %d / fliterUserid: %s, this: %s, limit: %d", id, _filterUserid, this, _limit);
        SCDaoLoader<Dao<SCBoardEventData, String>, SCBoardEventData, String> loader = null;
        // Any other id yields a null loader, which the caller receives unchanged.
        if (id == getLoaderId()) {
            // A null query becomes an empty string, so onCreateFilter never receives null for it.
            final String fu = StringUtil2.nullToEmpty(_filterQuery);
            final int mask = _filterMask;
            loader = new SCBoardLoader(getContext(), PROJECTION);
            // The int limit is widened to long for the loader.
            loader.setLimit((long) _limit);
            loader.addOrderBy("timevalue", true);
            loader.setReverse(true);
            loader.setFilter(onCreateFilter(_filterUserid, fu, mask));
        } else {
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onCreateLoader()  - unhandled loader id: %d", id);
        }
        return loader;
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        Ln.d("fc_tmp",  "SCBoardLoaderHandler.onLoaderReset() - this: %s, loader: %s", this, loader);
        CursorAdapter adapter = getListAdapter();
        if(adapter != null){
            // CursorAdapter.changeCursor also closes the previous cursor, so the list stops
            // referencing data the loader is releasing.
            adapter.changeCursor(null);
        }
    }


    public void setAutoScroll(boolean autoScroll){
        _autoScroll = autoScroll;
    }

    @Override
    protected void onMessagesLoadFinished(Cursor cursor) {
        Ln.d("fc_tmp",  "SCBoardLoaderHandler.onMessagesLoadFinished() - this: %s", this);
        // A null or closed cursor cannot be bound, so a fresh load is requested and the adapter is
        // left as it is.
        if(cursor == null || cursor.isClosed()){
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - cursor is closed -> ignore this");
            restart();
            return;
        }


        CursorAdapter adapter = getListAdapter();
        // No adapter yet means this is the first result, so one is created around this cursor and
        // attached to the list.
        if(adapter == null){
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - create new Adapter...");
            final SCBaseControllerCursorAdapter a = onCreateAapder(cursor, _itemControllerFactory, _viewDescriptions);
            getListView().setAdapter(a);
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - create new Adapter... - done - items: %d", _listViewProvider.getListView().getCount());
        }
        else{
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - use existing adapter: %s, cursor: %s", adapter, adapter.getCursor());
            // The old cursor's count must be read before changeCursor below closes it. For
            // example, an old count of 20 and a new count of 21 give true, and 20 against 20 gives
            // false.
            boolean newContent  = adapter.getCursor() == null || adapter.getCursor().getCount() < cursor.getCount();

            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - swapping cursor... - size: %d, new content: %b", cursor.getCount(), newContent);
            // Replaces and closes the previous cursor; the adapter then shows the new rows.
            adapter.changeCursor(cursor);
            Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - swapping cursor... - done");
        }
        Ln.d("fc_tmp", "SCBoardLoaderHandler.onMessagesLoadFinished() - list count: %d, child count: %d", getListView().getCount(), getListView().getChildCount());
    }
}
