/*
 * Drives a friends list screen: it keeps a search text and a filter bit mask, pushes both into the
 * loader handler, restarts it, and then asks the decorator to refresh the filter display. It
 * switches the list between normal and delete mode by building a new cursor adapter over the
 * current adapter's cursor and putting it on the list view at the old scroll position. Delete mode
 * stores row selections in the selection manager under the key pair from getSelectionKey. Deletion
 * runs in a background task, which then sends a list-mode event back to Normal. Controller events
 * are handled here first and then passed on to the request listener, if one is set.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.ContactDeleter;
import com.belmevia.sdk.lib.util.device.BitUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.resulthandlers.SCPickNumberResultHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friends.decorator.IFriendsDecorator;
import com.belmevia.sdk.pub.gui.friends.decorator.SCFriendsDecorator;
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCSelectFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SCFriendsController extends
		SCBaseFilterListController<SCFriendData, IFriendsViewHolder, IFriendListItemControllerFactory, IFriendLoaderHandler<?>> 
		implements IFriendsController, IControllerRequestListener  {
	//=====================================================================================
	// Members
	//=====================================================================================
	protected final IFriendsDecorator _decorator = new SCFriendsDecorator();
	/**
	 * Current list mode. Changing it through setListModus always rebuilds the list adapter.
	 */
	protected SCListModus _listModus = SCListModus.Normal;
	/**
	 * Filter bit flags, where 0 means no category filter. Bits 32, 16, 8, 4 and 2 get display
	 * labels in getFilterStringParts.
	 */
	protected int _filterMask = 0;

	//=====================================================================================
	// Constructor
	//=====================================================================================
	public SCFriendsController(View rootView, 
			SCViewDescription vd, 
			SCViewDescriptionMap vdMap, 
			IFriendListItemControllerFactory listItemControllerFactory,
			IControllerRequestListener listener) {
		super(rootView, vd, vdMap, listItemControllerFactory, listener);
		// Makes this controller the factory's request listener, so requests raised through the
		// factory come back to onControllerEvent here.
		listItemControllerFactory.setRequestListener(this);
	}

	public SCFriendsController(View rootView,
			SCViewDescription vd, 
			SCViewDescription listItemVd,
			IFriendListItemControllerFactory listItemControllerFactory,
			IControllerRequestListener listener) {
		super(rootView, vd, listItemVd, listItemControllerFactory, listener);
		listItemControllerFactory.setRequestListener(this);
	}


	//=====================================================================================
	// Public Methods
	//=====================================================================================
	@Override
	public boolean  isFilterActive() { 
		// True if either filter source is in use. For example, empty search text with mask 0 gives
		// false, and empty text with mask 4 gives true.
		return !StringUtil2.isEmpty(getSearchText()) || _filterMask != 0;
	}
	
	

	public SCListModus getListModus() {
		return _listModus;
	}

	public void setListModus(SCListModus listModus) {
		_listModus = listModus;
		// Rebuilds the adapter even when the new mode equals the old one.
		updateAdapterModus();
	}
	
	public void showFilterDialog(){
		SCChoiceDialog dialog = onCreateFilterDialog();
		if(dialog != null)
			dialog.show();	
	}

	/**
	 * @see
	 * com.belmevia.sdk.pub.gui.friends.controller.IFriendsController#setFilterMask
	 * (int)
	 */
	@Override
	public void setFilterMask(int filterMask) {
		// The mask is stored before the loader and decorator run, so onDecorate and
		// getFilterStringParts already see the new value.
		_filterMask = filterMask;
		Ln.d("fc_tmp", "SCFriendsController.setFilterMask() - loaderHandler: %s", getLoaderHandler());
		if(getLoaderHandler() != null) {
			getLoaderHandler().setFilterMask(_filterMask);
			getLoaderHandler().restart();
		}
		// Runs even when there is no loader handler, so the filter display still updates.
		onDecorate();
	}
	
	public void clearFilter(){
		// Empties the search box and resets the mask. The loader then gets both the empty query
		// and the zero mask before a single restart.
		SCBaseController.setText(getViewHolder().getItemEditSearch(), "");
		_filterMask = 0;
		if(getLoaderHandler() != null) {
			getLoaderHandler().setFilterQuery("");
			getLoaderHandler().setFilterMask(_filterMask);
			getLoaderHandler().restart();
		}
		if(_decorator != null)
			_decorator.onDecorateContainerFilterDisplay(this);
	}

	
	public StringPair getSelectionKey() {
		// A new pair is built on each call. updateAdapterModus clears the selection under this
		// pair, and deleteSelectedFriends reads each of its two names.
		return new StringPair("friends", "contacts");
	}

	@Override
	public void deleteSelectedFriends() {
		// the delete-mode rows select friend ids under the key's first name
		StringPair key = getSelectionKey();
		// The selection under the first name is passed as the admids, and the selection under the
		// second as the contact ids.
		onDeleteFriends(SCSelectionManager.instance().getSelection(key.first), SCSelectionManager.instance().getSelection(key.second));
	}

	@Override
	public void onDeleteFriends(Collection<String> admids, Collection<String> contactatbsid) {
		// The third argument is the success message string.
		new SimpleAsyncTask<Boolean>(getContext(), 0, getApplicationContext().getString(R.string.sc_msg_friend_delete_success)) {
			@Override
			protected java.lang.Boolean doInBackground(Void... params) {
				ContactDeleter del = new ContactDeleter();
				int deleted = del.deleteAll(admids, contactatbsid);
				Ln.d("fc_tmp", "SCFriendsController.onDeleteFriends() - deleted items: %d", deleted);
				// The task reports true whatever count deleteAll returns; the count is only
				// logged.
				return true;				
			};
			
			@Override
			protected void onFinished() {
				// Routed through this controller's own onControllerEvent, so the list goes back to
				// the normal adapter and the request listener also sees the event.
				SCFriendsController.this.onControllerEvent(new SCListModusChangedEvent(SCListModus.Normal));
			}
		}.execute();
	}

	//=====================================================================================
	// Overrides / Overloads
	//=====================================================================================
	@Override
	public void onResume() {
		super.onResume();
		Ln.d("fc_tmp", "SCFriendsController.onResume() - loader handler: %s", getLoaderHandler());
		if(getLoaderHandler() != null) {
			Ln.d("fc_tmp", "SCFriendsController.onResume() restarting loader handler...");
			// Re-applies the stored mask on resume and reloads. The search text is not pushed to
			// the loader here.
			getLoaderHandler().setFilterMask(_filterMask);
			getLoaderHandler().restart();
		}
	}
	
	public synchronized void onDestroy(){
		super.onDestroy();
	}
	
	
	//=====================================================================================
	// Event Listeners / Callbacks
	//=====================================================================================
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCFriendsController.onMediatorEvent() - %s", event);
		// Only ListModusChanged is handled locally; every other event type is just forwarded.
		switch(event.getEventType()){
		case ListModusChanged: 
			onListModusChanged(((SCListModusChangedEvent)event).getModus());
			break;
		}
		// Forwarding comes after local handling, so the listener sees the event once the new
		// adapter is already on the list.
		if(getRequestListener() != null)
			getRequestListener().onControllerEvent(event);
	}


	@Override
	public void onButtonSearchClick(View view) {
		
	}
	
	
	@Override
	public void onButtonClearFilterClick(View view) {
		clearFilter();
		
	}


	@Override
	public void onButtonFilterClick(View view) {
		showFilterDialog();
	}

	

	public void onSearchQuery(String filter) {
		searchQuery(filter);
	}
	
	public void searchQuery(String filter) {
		Ln.d("fc_tmp", "SCFriendsController.onSearchQuery() - %s / %s", filter, getLoaderHandler());
		// With no loader handler the query is dropped and decoration is skipped as well.
		if(getLoaderHandler() == null)
			return;
		getLoaderHandler().setFilterQuery(filter);
		getLoaderHandler().restart();
		onDecorate();
	}
	
	public void onSearchTextChanged(TextView view, Editable text) {
		searchQuery(text.toString());
	}
	
	
	
	/**
	 * Builds the label, a space, then the comma-separated mask parts and the quoted search text.
	 * For example, mask 36 (32|4) with search "ann" gives label, space, favorites name, comma,
	 * online name, comma, "ann". With mask 0 and no search text only the label and a trailing
	 * space remain.
	 */
	public String createFilterDescription(){		
		StringBuilder builder = new StringBuilder();
		String sep = ",";
		 builder.append(getApplicationContext().getString(R.string.sc_filter_label_filter)).append(" ");
		 boolean first = true;
		 for(String part : getFilterStringParts()) {
			 if(!first)
				 builder.append(sep);
			 first = false;
			 builder.append(part);
		 }
		String query = getSearchText();
		if(!StringUtil2.isEmpty(query)) {
			// Adds a comma only when at least one mask part was already written.
			if(!first)
				 builder.append(sep);
			 builder.append("\"").append(query).append("\"");
		}
		return builder.toString();
	}

	protected void onDecorate(){
		if(_decorator != null)
			_decorator.decorate(this);
	}
	
	private void updateAdapterModus(){
		AbsListView list = getViewHolder().getItemList();
		// No list view yet means there is nothing to swap.
		if(list == null)
			return;
		if(_listModus == SCListModus.Delete)
			SCSelectionManager.instance().clear(getSelectionKey());
		// The scroll position is read from the old adapter before it is replaced. Afterwards it is
		// clamped to the new count: first 40 with 10 rows gives position 9.
		int first = list.getFirstVisiblePosition();
		ListAdapter adapter = onCreateAdapter(_listModus, list.getAdapter());
		list.setAdapter(adapter);
		list.setSelection(Math.min(first, list.getCount() - 1));
	}

	protected void onListModusChanged(SCListModus listModus) {
		Ln.d("fc_tmp", "SCFriendsController.onListModusChanged()");
		setListModus(listModus);
	}

	/**
	 * Delete mode gets a selectable adapter; every other mode gets the normal friend adapter. Both
	 * reuse the cursor of the adapter already on the list.
	 */
	protected ListAdapter onCreateAdapter(SCListModus listModus, 
			ListAdapter currentAdapter) {
		if(listModus == SCListModus.Delete) {
			getSelectionKey();
			return onCreateDeleteModeAdapter(currentAdapter);
		}
		else {
			return onCreateNormalModeAdapter(currentAdapter);
		}
	}

	protected ListAdapter onCreateDeleteModeAdapter(
			ListAdapter currentAdapter) {
		// The new adapter is built over the existing cursor, so anything other than a
		// CursorAdapter is rejected with an IllegalStateException.
		if((currentAdapter instanceof CursorAdapter) == false)
			throw(new IllegalStateException("the current adapter is not a CursorAdapter. If you have overriden the default adapter then you have to override this method, too"));
		
		CursorAdapter adapter = (CursorAdapter)currentAdapter;
		Cursor cursor = adapter.getCursor();
		StringPair selectionKey = getSelectionKey();
		// The select item factory gets a null listener and the selection key, so row selections
		// are recorded under that key pair for deleteSelectedFriends.
		SCSelectFriendCursorAdapter result = 
			new SCSelectFriendCursorAdapter(getContext(), 
			cursor,
			R.layout.sc_friend_listitem, 
			new SCSelectFriendListItemControllerFactory(null, selectionKey), 
			C2CallSdk.instance().getVD().selectContactListItem(),
			0);
		return result;
	}
	
	
	
	protected ListAdapter onCreateNormalModeAdapter(
		ListAdapter currentAdapter) {
		if((currentAdapter instanceof CursorAdapter) == false)
			throw(new IllegalStateException("the current adapter is not a CursorAdapter. If you have overriden the default adapter then you have to override this method, too"));
		
		CursorAdapter adapter = (CursorAdapter)currentAdapter;
		Cursor cursor = adapter.getCursor();
		// Rows use the factory from onCreateListItemFactory, so subclasses can swap row
		// controllers in normal mode only.
		SCFriendCursorAdapter result = 
			new SCFriendCursorAdapter(getContext(), 
			cursor,
			R.layout.sc_friend_listitem, 
			onCreateListItemFactory(), 
			C2CallSdk.instance().getVD().friendListItem(),
			0);
		return result;
	}

	protected IFriendListItemControllerFactory onCreateListItemFactory() {
		return getListItemControllerFactory();
	}

	
	protected SCChoiceDialog onCreateFilterDialog(){
		// A null dialog is allowed; showFilterDialog then shows nothing.
		return C2CallSdk.dialogFactory().createFilterFriendsDialog(this);
	}
	
	
	protected SCViewDescription onCreateListItemViewDescription() {
		return C2CallSdk.instance().getVD().friendListItem();
	}
	
	@Override
	protected IFriendsViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
		return new SCFriendsViewHolder(v, vd);
	}

	@Override
	protected void onBindViewHolder(IFriendsViewHolder holder) {
		Ln.d("fc_tmp", "SCFriendsController.onBindViewHolder() - this: %s", this);
		super.onBindViewHolder(holder);
	}
	

	@Override
	public IFriendLoaderHandler<?> onCreateLoaderHandler(
			IListViewProvider listViewHolder,
			ILoaderHandlerContextProvider context,
			IFriendListItemControllerFactory controllerFactory,
			SCViewDescriptionMap vdMap) {
		// The loader handler is built from the map's first view description, together with this
		// controller's list item factory.
		return new SCFriendLoaderHandler(context, listViewHolder, controllerFactory, vdMap.get(0), 1);
	}

	


	/**
	 * Labels follow descending bit order. For example, mask 10 (8|2) gives the groups name and
	 * then the unconfirmed name, while mask 0 gives an empty list.
	 */
	public List<String> getFilterStringParts() {
		List<String> result = new ArrayList<String>();
		if(BitUtil.hasFlag(_filterMask, 32)) {
			result.add(getApplicationContext().getString(R.string.sc_filter_friends_favorites_name)); 
		}
		if(BitUtil.hasFlag(_filterMask, 16)) {
			result.add(getApplicationContext().getString(R.string.sc_filter_friends_recent_name)); 
		}
		if(BitUtil.hasFlag(_filterMask, 8)) {
			result.add(getApplicationContext().getString(R.string.sc_filter_friends_groups_name)); 
		}
		if(BitUtil.hasFlag(_filterMask, 4)) {
			result.add(getApplicationContext().getString(R.string.sc_filter_friends_online_name)); 
		}
		if(BitUtil.hasFlag(_filterMask, 2)) {
			result.add(getApplicationContext().getString(R.string.sc_filter_friends_unconfirmed_name)); 
		}
		return result;
	}



	
	
	//=====================================================================================
	// Getter / Setter
	//=====================================================================================
	public int getFilterMask() {
		return _filterMask;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "SCFriendsController.onActivityResult() - requestCode: %d, resultCode: %d, data: %s",
				requestCode, resultCode, data);
		Activity activity = getContextActivity();
		// Without a hosting activity the result is dropped.
		if(activity == null)
			return;
		// Let the pick number result handler process the result
		SCPickNumberResultHandler handler = new SCPickNumberResultHandler();
		// Every result goes to the pick-number handler, whatever the request code.
		handler.onActivityResult(activity, requestCode, resultCode, data);	
	}

}
