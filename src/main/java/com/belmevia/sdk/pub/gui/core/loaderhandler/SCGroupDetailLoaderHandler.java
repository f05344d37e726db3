/*
 * Shows the members of one SCFriendGroup in a list, switching between a plain member list and a
 * selectable friend list by the current list modus. onCreateLoader builds an SCFriendLoader for
 * loader id 3, sorted on "dipslay_name", filtered by the member filter in Normal modus and by the
 * edit filter otherwise. onContactsLoadFinished rebuilds the adapter whenever the modus differs
 * from the last bound one or no adapter exists. It picks onCreateAapder for Normal and
 * onCreateEditAapder otherwise, and in any other case swaps the cursor. It then stores the current
 * modus as the last one, which the next call compares against. onLoaderReset detaches the
 * adapter's cursor.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.SCGroupMemberFilterFacotry;
import com.belmevia.sdk.pub.gui.core.loader.SCDaoLoader;
import com.belmevia.sdk.pub.gui.core.loader.SCFriendLoader;
import com.belmevia.sdk.pub.gui.groupmembers.adapter.SCGroupMemberCursorAdapter;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCSelectFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.StringPair;
import com.j256.ormlite.dao.Dao;

public class SCGroupDetailLoaderHandler extends SCBaseGroupDetailLoaderHandler<Cursor> {

	public SCGroupDetailLoaderHandler(SCFriendGroup group, ILoaderHandlerContextProvider contextProvider,
                                      IListViewProvider listViewProvider, IGroupMemberListItemControllerFactory itemFactory, SCViewDescription vd) {
		super(group, contextProvider, listViewProvider, itemFactory, vd);
        Ln.d("fc_tmp", "SCGroupDetailLoaderHandler() - contextProvider: %s", contextProvider);
	}

	/**
	 * Normal-modus adapter: one friend item layout per member, driven by the handler's item
	 * factory and view description.
	 */
	protected SCBaseControllerCursorAdapter<SCFriendData, IGroupMemberListItemController, IGroupMemberListItemControllerFactory, IDecorator<IGroupMemberListItemController>> onCreateAapder(Cursor cursor) {
		return new SCGroupMemberCursorAdapter(getContext(), cursor, R.layout.sc_friend_listitem, getItemMediatorFactory(), getItemViewDescription(), 0);
	}

	protected SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController, ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> onCreateEditAapder(Cursor cursor) {
		// The pair's first value is the string "group_members" and its second is null.
		final StringPair groupMembers = new StringPair("group_members", null);
		// The same first value is used for the selection here and is carried by the pair given to
		// the controller factory below, so both refer to one key.
		addGroupMembersToSelection(groupMembers.first);
		// Edit-modus adapter with its own controller factory, built with a null first argument.
		// Its view description is the SDK-wide select-contact item, not the handler's own.
		return new SCSelectFriendCursorAdapter(getContext(), cursor, R.layout.sc_friend_listitem, new SCSelectFriendListItemControllerFactory(null, groupMembers), C2CallSdk.instance().getVD().selectContactListItem(), 0);
	}

	// LoadCallbacks

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Ln.d("fc_db", "SCGroupDetailLoaderHandler.onCreateLoader() - %d", id);
		SCDaoLoader<Dao<SCFriendData, String>, SCFriendData, String> l;
		switch (id) {
		// group members loader id
		case 3: {
			l = new SCFriendLoader(getContext(), SCFriendData.PROJECTION_ALL);
			l.addOrderBy("dipslay_name", true);
			// The filter is fixed when the loader is created, so it follows the modus in effect at
			// that moment.
			l.setFilter(getModus() == SCListModus.Normal ? 	SCGroupMemberFilterFacotry.createGroupMemberFilter(getGroup())
					: SCGroupMemberFilterFacotry.createGroupMemberEditFilter(getGroup()));
		}
			break;
		default: {
			// Any id other than 3 yields no loader.
			l = null;
		}
		}
		return l;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		Ln.d("fc_db", "SCGroupDetailLoaderHandler.onLoaderReset()");
        // The result of getListAdapter() is cast to CursorAdapter. changeCursor(null) closes the
        // current cursor so the list no longer holds it.
        CursorAdapter adapter = (CursorAdapter)getListAdapter();
		if(adapter != null){
			adapter.changeCursor(null);
		}
	}

	@Override
	protected void onContactsLoadFinished(Cursor cursor, IGroupMemberListItemControllerFactory itemFactory) {
        Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - count: %d", cursor.getCount());

		// These early returns skip setLastModus, so the last modus stays unchanged and a later
		// successful call still sees a modus change.
		if(getContextProvider() == null) {
			return;
		}
		// getLoaderActivity() is dereferenced without a check, so the provider must return an
		// activity here.
		if (getContextProvider().getLoaderActivity().getLoaderContext() == null) {
			return;
		}
		CursorAdapter adapter = (CursorAdapter)getListAdapter();
		// For example, a last modus of Normal with any other modus now gives true. A fresh edit
		// adapter then replaces an existing one, because only a new adapter type matches the new
		// modus.
		boolean newModus = getModus() != getLastModus();
		if(newModus || adapter == null){
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - current Adapter is null...");

			if(getContextProvider() == null){
				Ln.e("fc_error", "* * * Error: SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}

			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - create new adapter...");
			// Normal gets the member adapter; every other modus gets the selectable adapter.
			final SCBaseControllerCursorAdapter a = getModus() == SCListModus.Normal ?
													   onCreateAapder(cursor) 
													 : onCreateEditAapder(cursor);
     
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping cursor...");
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping cursor... - done");
            // The adapter is attached through the provider's list view directly.
            getListViewProvider().getListView().setAdapter(a);
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - new adpapter successfully set.");
		}
		else{
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - current Adapter is already set...");
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping current cursor...");
			// Same modus and an adapter in place: only the data changes, and the previous cursor
			// is closed.
			adapter.changeCursor(cursor);
			Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - swapping current cursor... - done");
		}
		
		// Must follow the bind. Without it, every later result would count as a modus change and
		// rebuild the adapter.
		setLastModus(getModus());

		Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.onContactsLoadFinished() - done.");
		
	}


}
