/*
 * Loads the contact email rows of the device address book through a CursorLoader with id 7, keeps
 * one row per email address, and shows the result in the list view given by the list view
 * provider. onCreate registers a content observer on the contacts URI and starts the loader, and
 * each address book change then forces a reload. restart posts a restartLoader call to the
 * handler. A finished load either builds a new adapter and sets it on the list, or swaps the
 * cursor of the adapter already there. onLoaderReset empties that adapter, and onDestroy
 * unregisters the observer, destroys the loader and drops the context provider.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectcontactlist.adapter.SCSelectContactAdapter;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemControllerFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.HashSet;
import java.util.Set;

public class SCSelectContactsLoaderHandler implements ILoaderhandler<Cursor> {
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds this
     * object; observer callbacks and the runnable posted by restart run on that thread.
     */
    private final Handler _handler = new Handler();
    private final AddressbookObserver _addressbookObserver;
    /**
     * Not final because onDestroy clears it; after that getContext and getLoaderActivity return
     * null.
     */
    private ILoaderHandlerContextProvider _contextProvider;
    private final ISelectContactItemControllerFactory _itemMediatorFactory;
    private final IListViewProvider _listViewProvider;
    private final SCViewDescription _viewDescription;

    private final IFilterProvider<SCFriendData, String> _filterProvider;

    /**
     * Passed, as the first half of a StringPair, to the item controller factory that
     * onCreateAapder builds.
     */
    private final String _selectionkey;

    // ///////////////////////////////////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////////////////////////////////
    public SCSelectContactsLoaderHandler(
            ILoaderHandlerContextProvider contextProvider,
            IListViewProvider listViewProvider,
            ISelectContactItemControllerFactory itemMediatorFactory,
            SCViewDescription itemViewDescription,
            IFilterProvider<SCFriendData, String> filterProvider,
            String selectionKey
    ) {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler() - contextProvider: %s", contextProvider);
        _addressbookObserver = new AddressbookObserver(_handler);
        _contextProvider = contextProvider;
        _itemMediatorFactory = itemMediatorFactory;
        _listViewProvider = listViewProvider;
        _viewDescription = itemViewDescription;
        _selectionkey = selectionKey;
        _filterProvider = filterProvider;
    }

    /**
     * Null when there is no provider or it has no loader activity; onCreate and onDestroy
     * dereference the result directly, so they need a live provider.
     */
    private Context getContext() {
        final ILoaderHandlerContext ctx = getLoaderActivity();
        return ctx != null ? ctx.getLoaderContext() : null;
    }

    private ILoaderHandlerContext getLoaderActivity() {
        return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
    }

    /**
     * Registered in onCreate with notifyForDescendants true, so a change under any path below the
     * contacts URI triggers a reload.
     */
    private class
    AddressbookObserver extends ContentObserver {
        public AddressbookObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Ln.d("fc_abloader", "SCSelectContactsLoaderHandler.onChange() - %b", selfChange);
            super.onChange(selfChange);
            // Any exception here is caught and printed, for example when the context provider was
            // cleared by onDestroy or loader 7 does not exist yet.
            try {
                Loader<Cursor> loader = getLoaderActivity()
                        .getSupportLoaderManager()
                        .getLoader(7);
                // Reloads with the loader's existing query; the new cursor arrives through
                // onLoadFinished.
                loader.forceLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies the rows into a MatrixCursor and keeps only the first row for each email, in the
     * incoming sort order. For example, two rows for "a@x" and one for "b@x" give 2 rows. Column
     * positions 0 to 5 must match CONTACT_EMAIL_PROJECTION, the projection the loader queries.
     * Reading always starts from the first row, so a redelivered cursor is read in full.
     */
    protected Cursor applyFilter(Cursor cursor) {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.applyFilter()");
        MatrixCursor c = new MatrixCursor(ContactsContractUtil.CONTACT_EMAIL_PROJECTION);
        // drop rows whose email (column 5) was already added
        Set<String> emails = new HashSet<String>();
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            // Emails are compared by exact string, so "A@x" and "a@x" are both kept; null
            // addresses are already excluded by the loader's where clause.
            String email = cursor.getString(5);
            if(!emails.contains(email)) {
                emails.add(email);
                c.addRow(new Object[] {
                        cursor.getLong(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getString(4),
                        cursor.getString(5)
                });

            }
        }
        return c;
    }

    protected ILoaderHandlerContextProvider getContextProvider() {
        return _contextProvider;
    }


    protected ISelectContactItemControllerFactory getItemMediatorFactory() {
        return _itemMediatorFactory;
    }

    protected SCViewDescription getItemViewDescription() {
        return _viewDescription;
    }

    /**
     * Null when there is no provider or no list view yet; the cast requires that whatever adapter
     * the list holds is a CursorAdapter.
     */
    protected CursorAdapter getListAdapter() {
        if (_listViewProvider == null) {
            return null;
        }
        final AbsListView lv = _listViewProvider.getListView();
        if (lv == null) {
            return null;
        }

        return (CursorAdapter) lv.getAdapter();

    }

    protected IListViewProvider getListViewProvider() {
        return _listViewProvider;
    }

    /**
     * The loader's own cursor is never handed to the adapter, only the copy from applyFilter.
     * CursorAdapter.changeCursor closes the cursor it replaces, so the adapter only ever closes
     * these copies and the cursors owned by the loader stay open.
     */
    protected void onContactsLoadFinished(Cursor cursor, ISelectContactItemControllerFactory mediatorFactory) {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());
        cursor = applyFilter(cursor);
        // The provider's loader activity must be non-null at this point; the method returns
        // without touching the list if the provider or its loader context is gone.
        if (getContextProvider() == null || getContextProvider().getLoaderActivity().getLoaderContext() == null) {
            return;
        }

        final CursorAdapter adapter = getListAdapter();
        if (adapter == null) {
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - current Adapter is null...");
            if (getContextProvider() == null) {
                Ln.e("fc_error", "* * * Error: SCSelectContactsLoaderHandler.onContactsLoadFinished() - Mediator is null!");
                return;
            }
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - create new adapter...");
            // The adapter gets its own item controller factory from onCreateAapder, not the
            // factory passed to this method.
            final SCBaseControllerCursorAdapter newAdapter = onCreateAapder(cursor);
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping cursor...");
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
            getListViewProvider().getListView()
                    .setAdapter(newAdapter);

            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");
        } else {
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
            // Replaces the adapter's MatrixCursor and closes the previous one.
            adapter.changeCursor(cursor);
            Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");

        }
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onContactsLoadFinished() - done.");
    }

    @Override
    public void onCreate() {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onCreate()");
        // Must run before the loader starts, so no address book change between the two calls is
        // missed.
        getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _addressbookObserver);
        // initLoader reuses an existing loader 7 and redelivers its last cursor; otherwise it
        // calls onCreateLoader.
        getLoaderActivity().getSupportLoaderManager().initLoader(7, null, this);
    }

    protected SCBaseControllerCursorAdapter<SCFriendData, ISelectContactItemController, ISelectContactItemControllerFactory, IDecorator<ISelectContactItemController>> onCreateAapder(Cursor cursor) {
        // Built from the same selection key the controller passed in, so the list items and the
        // controller use one selection key.
        final ISelectContactItemControllerFactory factory = new SCSelectContactItemControllerFactory(null, new StringPair(_selectionkey, null));
        // The item view description comes from the SDK's selectContactListItem, not from the
        // description given to the constructor.
        return new SCSelectContactAdapter(getContext(), cursor, R.layout.sc_friend_listitem, factory, C2CallSdk.instance().getVD().selectContactListItem(), 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onCreateLoader() - %d", loaderId);
        // Only id 7 is served; any other id yields no loader.
        if (loaderId != 7) {
            return null;
        }
        Loader<Cursor> loader = null;
        try {
            String[] PROJECTION;

            PROJECTION = ContactsContractUtil.CONTACT_EMAIL_PROJECTION;
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            // Restricts the query to the default directory, ContactsContract.Directory.DEFAULT,
            // whose id is 0.
            uri = uri.buildUpon().appendQueryParameter("directory", String.valueOf(0)).build();
            Uri baseUri = uri;
            Ln.d("tallanix", "ContactsLoaderHandler.onCreateLoader() - uri: %s", uri);

            // data1 holds the address in email rows. NOT LIKE '' drops empty addresses, and NULL
            // addresses as well, because a comparison with NULL is never true.
            String where = "data1 NOT LIKE ''";
            // Rows whose display name contains no '@' sort first (key 1), then names that look
            // like addresses (key 2), then by name, then by address ignoring case. For example
            // "Ann", "Bob" and "zed@x" come out in that order. Because applyFilter keeps the first
            // row for each email, this order decides which row survives for a repeated address.
            String order = "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE";
            loader = new CursorLoader(getContext(), baseUri, PROJECTION, where, null, order);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return loader;
    }

    @Override
    public void onDestroy() {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onDestroy()");
        // The observer is removed before the loader is destroyed and the provider is cleared last,
        // because both earlier calls reach the loader activity through that provider.
        getContext().getContentResolver().unregisterContentObserver(_addressbookObserver);
        getLoaderActivity().getSupportLoaderManager().destroyLoader(7);
        _contextProvider = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoaderReset()");
        final CursorAdapter adapter = getListAdapter();
        if(adapter != null){
            // Empties the list and closes the copied cursor the adapter held.
            adapter.changeCursor(null);
        }

    }

    @Override
    public synchronized void restart() {
        _handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (getLoaderActivity() == null || getLoaderActivity().getSupportLoaderManager() == null) {
                        return;
                    }
                    // restartLoader discards loader 7 and builds a new one through onCreateLoader;
                    // forceLoad then starts loading it at once.
                    _contextProvider
                            .getLoaderActivity()
                            .getSupportLoaderManager()
                            .restartLoader(7, null, SCSelectContactsLoaderHandler.this)
                            .forceLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null result leaves the list showing its previous data.
        if (cursor == null) {
            Ln.e("fc_tmp", "* * * Error - SCSelectContactsLoaderHandler.onLoadFinished() - cursor is null!");
            return;
        }

        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());


        if (loader.getId() == 7) {
            onContactsLoadFinished(cursor, getItemMediatorFactory());
        }

        Ln.d("fc_tmp", "SCSelectContactsLoaderHandler.onLoadFinished() - done.");
    }


}
