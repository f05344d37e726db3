/*
 * Loads contacts that have phone numbers from the Android contacts provider through a support
 * LoaderManager and shows the cursor in a list view's CursorAdapter. onCreate registers a content
 * observer on the contacts data URI and starts the loader. onCreateLoader builds the query,
 * narrowed by the filter query if one is set. onLoadFinished either creates a new adapter or swaps
 * the cursor into the existing one. Address-book changes and restart() both restart the loader
 * with forceLoad, and onDestroy undoes onCreate and drops the context provider.
 */
package com.belmevia.sdk.pub.gui.contacts.loader;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.adapter.SCContactAdapter;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IContactLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBaseLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

public class SCContactsLoaderHandler extends SCBaseLoaderHandler<Cursor> implements IContactLoaderHandler {

	/**
	 * Not final because onDestroy clears it; every context and loader-manager lookup goes through
	 * this provider, so all of them return null afterwards.
	 */
	private ILoaderHandlerContextProvider _contextProvider;
	/**
	 * Built with _handler, so onChange callbacks arrive on the looper of the thread that
	 * constructed this handler.
	 */
	private final AddressbookObserver _dataChangeObserver;
	private final IContactListItemControllerFactory _itemMediatorFactory;
	private final SCViewDescription _viewDescription;
	private final IListViewProvider _listViewProvider;
	private final IFilterProvider<SCFriendData, String> _filterProvider;
	/**
	 * Read only when onCreateLoader runs, so a new value takes effect only after a loader restart.
	 */
	private String _filterQuery;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper and throws if that thread
	 * has none, so this class must be built on a looper thread.
	 */
	private final Handler _handler = new Handler();
	
	public SCContactsLoaderHandler(
			ILoaderHandlerContextProvider contextProvider
			, IListViewProvider listViewProvider
			, IContactListItemControllerFactory itemMediatorFactory
			, SCViewDescription viewDescription
			, IFilterProvider<SCFriendData,String> filterProvider){
		Ln.d("fc_tmp", "SCContactsLoaderHandler() - contextProvider: %s", contextProvider);
		// The same literal 7 is compared in onCreateLoader and onLoadFinished, so all three must
		// agree.
		setLoaderId(7);
		_contextProvider 		= contextProvider;
		_itemMediatorFactory 	= itemMediatorFactory;
		_listViewProvider 		= listViewProvider;
		_viewDescription 		= viewDescription;
		_filterProvider			= filterProvider;
		_dataChangeObserver 	= new AddressbookObserver(_handler);
		
		
	}
	
	/**
	 * Returns null when there is no provider or the provider has no loader activity.
	 */
	private Context getContext(){
		ILoaderHandlerContext c = getLoaderActivity();
		return (c != null ? c.getLoaderContext() : null);
	}
	

	private ILoaderHandlerContext getLoaderActivity() {
		return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
	}

	protected ILoaderHandlerContextProvider getContextProvider(){
		return _contextProvider;
	} 
	
	@Override
	public String getFilterQuery() {
		return _filterQuery;
	}


	protected IContactListItemControllerFactory getItemMediatorFactory() {
		return _itemMediatorFactory;
	}

	protected SCViewDescription getItemViewDescription(){
		return _viewDescription;
	}
	
	/**
	 * Returns null when there is no list provider or no list; a list holding a non-CursorAdapter
	 * adapter makes the cast throw ClassCastException.
	 */
	protected CursorAdapter getListAdapter(){
		if(_listViewProvider == null)
			return null;
		AbsListView list = _listViewProvider.getListView();
		if(list == null)
			return null;
		return (CursorAdapter)list.getAdapter();
		
	}
	
	@Override
	public AbsListView getListView() {
		return _listViewProvider != null ? _listViewProvider.getListView() : null; 
	}

	protected IListViewProvider getListViewProvider(){
		return _listViewProvider;
	}
	
	protected void onContactsLoadFinished(
			final Cursor cursor
			, final IContactListItemControllerFactory itemMediatorFactory) {

		Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());
		// Stops when the handler has been destroyed or has no context, so a late result does not
		// touch the UI.
		if(getContextProvider() == null || getContextProvider().getLoaderActivity().getLoaderContext() == null)
			return;
		
		// On the first result no adapter exists yet and one is built around this cursor; later
		// results only swap the cursor.
		CursorAdapter adapter = getListAdapter();
		if(adapter == null){
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - current Adapter is null...");			
			if(getContextProvider() == null){
				Ln.e("fc_error", "* * * Error: SCSelectContactsLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - create new adapter...");
			SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> newAdapter = onCreateAapder(cursor);
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - swapping cursor...");
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");			
			getListViewProvider().getListView().setAdapter(newAdapter);
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");			
		}
		else{
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
			// CursorAdapter.changeCursor closes the previous cursor, so the adapter owns only the
			// newest one.
			adapter.changeCursor(cursor);
			Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
		}
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onContactsLoadFinished() - done.");
		
	}
	
	
	@Override
	public void onCreate() {
		Ln.d("fc_tmp","SCContactsLoaderHandler.onCreate()");
		// notifyForDescendants is true, so a change to any URI below Data.CONTENT_URI triggers the
		// observer.
		getContext().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, _dataChangeObserver);
		// initLoader reuses a loader that already has this id and calls onCreateLoader only when
		// none exists.
		getLoaderActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
	}


	@SuppressWarnings({"unchecked", "rawtypes"})
	protected SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> onCreateAapder(Cursor cursor){
		// Flags 0 means the adapter does not requery by itself; fresh data arrives only through
		// loader results.
		return new SCContactAdapter(getContext(), cursor, R.layout.sc_friend_listitem, getItemMediatorFactory(), getItemViewDescription(), 0);	
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onCreateLoader() - %d", id);
		// Any other id gets no loader.
		if(id != 7)
			return null;
		
		String sortOrder = "display_name COLLATE NOCASE";
		// Keeps only phone-number data rows, one per number, so a contact with two numbers yields
		// two rows.
		String selection = "has_phone_number <>'0' AND mimetype='vnd.android.cursor.item/phone_v2'";
		String[] selectionArgs = null;
		
		try{
			if(!StringExtra.isNullOrEmpty(_filterQuery)){
				// The filter goes in as a bound argument, not spliced into the SQL text.
				selection += " AND display_name LIKE ?";
				// Wrapping in % gives a substring match, e.g. filter "ann" becomes "%ann%" and
				// matches "Joanna"; % or _ typed by the user act as wildcards too.
				selectionArgs = new String[]{"%" + _filterQuery + "%"};
			}
			// Only an Activity context can create the loader; any other context, or none, yields
			// null.
			Activity ctx = getContext() instanceof Activity ? (Activity)getContext() : null;
			if(ctx != null){
				return new CursorLoader(ctx, ContactsContract.Data.CONTENT_URI, ContactsContractUtil.CONTACT_PROJECTION, selection, selectionArgs, sortOrder);
			}
			else
				return null;
		}
		catch(final Exception ex){
			// Any failure while building the query also yields a null loader.
			ex.printStackTrace();
			return null; 
		}
		
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onDestroy()");
		// The observer is unregistered before the loader is destroyed, so a change cannot restart
		// a loader that is being torn down.
		getContext().getContentResolver().unregisterContentObserver(_dataChangeObserver);
		getLoaderActivity().getSupportLoaderManager().destroyLoader(getLoaderId());
		// After this, getContext and getLoaderActivity return null, which makes restart and the
		// observer's reload do nothing.
		_contextProvider = null;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onLoaderReset()");		
		
		// Removing the cursor keeps the adapter from reading data the loader is about to release.
		CursorAdapter a = getListAdapter();
		if(a != null)
			a.changeCursor(null);
		
	}

	@Override
	public synchronized void restart() {
		// The work is posted to _handler, so the synchronized modifier guards only the post, not
		// the restart itself.
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(getLoaderActivity() == null)
						return;
					if(getLoaderActivity().getSupportLoaderManager() == null)
						return;

					Loader<Cursor> loader = getLoaderActivity().getSupportLoaderManager().getLoader(getLoaderId());
					// A load already running is cancelled through the base class before a new one
					// begins.
					if(loader != null && loader.isStarted()){
						cancelLoad(loader);
					}
					Ln.d("fc_tmp","SCBaseFriendLoaderHandler.restart() - loader id: %s:", getLoaderId());
					// restartLoader replaces the loader through onCreateLoader, picking up the
					// current _filterQuery; forceLoad starts the query at once.
					getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCContactsLoaderHandler.this).forceLoad();
					
				}
				catch(final Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setFilterQuery(String filterQuery) {
		// Storing the query does not reload; restart() must follow for the list to change.
		_filterQuery = filterQuery;
		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is logged and dropped without informing the base class.
		if(cursor == null){
			Ln.e("fc_tmp", "* * * Error - SCSelectContactsLoaderHandler.onLoadFinished() - cursor is null!");
			return;
		}
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());
		if(loader.getId() == 7){
			onContactsLoadFinished(cursor, getItemMediatorFactory());
		}
		// The base class is notified after the adapter is updated, whatever the loader id.
		super.onLoadFinished(loader, cursor);
		Ln.d("fc_tmp", "SCContactsLoaderHandler.onLoadFinished() - done.");
		
	}
	
	/**
	 * Inner class, so it reaches the outer handler's context, loader id and loader callbacks.
	 */
	private class AddressbookObserver  extends ContentObserver{

		public AddressbookObserver(Handler handler) {
			super(handler);
		}
		
		
		
		private synchronized void reload(){   
			
			try{
				Ln.d("fc_tmp", "AddressbookObserver() - reload() - %s", this);
				Context ctx = getContext();
			
				// Notifications arriving after onDestroy end here, since the context provider is
				// gone.
				if(ctx == null || getLoaderActivity() == null){
					Ln.w("fc_tmp", "* * * Warning: AddressbookObserver() - context  is null -> ignore this!");
					return;
				}
				
				Loader<Cursor> loader = getLoaderActivity().getSupportLoaderManager().getLoader(getLoaderId());
				
				// A change seen before initLoader has created the loader is ignored rather than
				// starting a load early.
				if(loader == null){
					Ln.w("fc_tmp", "* * * Warning: AddressbookObserver() - loader is null -> ignore this!");
					return;
				}
				// Unlike restart(), this does not cancel a running load first and runs directly on
				// the observer's handler thread.
				getLoaderActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, SCContactsLoaderHandler.this).forceLoad();
	
			}
			catch(final Exception ex){
				ex.printStackTrace();
			}
			
		}
		
		@Override
		public void onChange(boolean selfChange) {
			Ln.d("fc_abloader", "SCContactsLoaderHandler.onChange() - %b", selfChange);
			super.onChange(selfChange);
			
			try{
				reload();
			}
			catch(final Exception ex){
				ex.printStackTrace();
			}
		}
		
		
	}
	
	
}
