/*
 * Shows the friend list and forwards what happens in it to the hosting activity. The fragment
 * builds an SCFriendsController over the inflated view and receives its events in
 * onControllerEvent. It turns open-contact, open-group and open-board events into calls on the
 * host's Callbacks. A list-mode change rebuilds the options menu, which switches between a
 * delete-selection menu and the normal friend-list menu. The fragment also registers itself with
 * the host as the search and filter interface, and those two calls throw if the controller has not
 * been created yet.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.communication.IFriendsFragmentCommunictation;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenBoardEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenContactDetailEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenGroupDetailEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsController;

public class SCFriendsFragment 
	extends SCBaseFragment<IFriendsController, SCFriendsFragment.Callbacks>
	implements IFriendsFragmentCommunictation {

	/**
	 * Host-side hooks: the host receives this fragment through onRegisterFriendsCommunictation and
	 * gets navigation requests through the other three methods.
	 */
	public interface Callbacks extends IFragmentCallbacks {
		void onShowContactDetail(String userid, int type);
		void onShowBoard(String userId);
		void onRegisterFriendsCommunictation(IFriendsFragmentCommunictation communication);
		void onShowGroupDetail(SCFriendGroup data);
	}

	public SCFriendsFragment() {
		super(Callbacks.class);
	}
	
    public static SCFriendsFragment create(int layout) {
        Bundle bundle = new Bundle();
        // The layout id goes under the same "com.belmevia.sdk.layout" key that the other fragment
        // factories use.
        bundle.putInt("com.belmevia.sdk.layout", layout);
        SCFriendsFragment f = new SCFriendsFragment();
        f.setArguments(bundle);
        return f;
    }
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_friends;
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// A null event is logged and dropped, so getEventType is never called on null.
		if(event == null){
			Ln.e("fc_tmp", "* * * Warning: FriendListFragment.onMediatorEvent() - event is null!");
			return;
		}
		
		Ln.d("fc_tmp", "FriendsFragment.onMediatorEvent() - %s", event.getEventType());
		// Each case casts the event to the subclass that matches its type; any other event type is
		// ignored.
		switch (event.getEventType()) {
		case OpenContactDetail:
			SCOpenContactDetailEvent evContactDetail = (SCOpenContactDetailEvent)event;
			getCallbacks().onShowContactDetail(evContactDetail.getId(), evContactDetail.getContactType());
			break;
		case OpenGroupDetail:
			SCOpenGroupDetailEvent evGroupDetail = (SCOpenGroupDetailEvent)event;
			getCallbacks().onShowGroupDetail(evGroupDetail.getGroup());
			break;
		case OpenBoard:
			getCallbacks().onShowBoard(((SCOpenBoardEvent)event).getUserid());
			break;
		case ListModusChanged:
			onEditModusChanged((SCListModusChangedEvent)event);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Ln.d("fc_tmp", "FriendsFragment.onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
		// A null controller falls to the else branch, so the normal friend-list menu is shown
		// until a controller exists and reports Delete mode.
		if(getController() != null && getController().getListModus() == SCListModus.Delete){
			Ln.d("fc_tmp", "FriendsFragment.onCreateOptionsMenu() - inflating menu R.menu.menu_select_contact");
			inflater.inflate(R.menu.sc_menu_select_contact, menu);
		}
		else
			inflater.inflate(R.menu.sc_menu_friendlist, menu);
	}

	@Override
	protected void onControllerPostCreate(
			IFriendsController controller) {
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().friends();
	}

	protected void onEditModusChanged(SCListModusChangedEvent event){
		Ln.d("fc_tmp", "FriendsFragment.onEditModusChanged() - %s", event.getModus());
		// Invalidating makes the framework call onCreateOptionsMenu again, which reads the new
		// list mode from the controller.
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(getController() == null)
			return false;
		
		// The save item asks the controller to delete the friends currently selected in it.
		if(item.getItemId() == R.id.menu_save){
			getController().deleteSelectedFriends();
		}
		else if(item.getItemId() == getId("menu_add_friend")){
			// The dialog factory may return null, in which case nothing is shown.
			SCChoiceDialog dlg = C2CallSdk.dialogFactory().createAddFriendDialog(getController());
			if(dlg != null)
				dlg.show();
		}
		// Once a controller exists, every item is reported as handled, including ids that match
		// neither branch.
		return true;
	}

	@Override
	public void searchQuery(String query) {
		// Search and filter only work after the controller is created; calling either one earlier
		// throws IllegalStateException.
		if(getController() == null)
			throw new IllegalStateException("Mediator must not be null!");
		
		getController().onSearchQuery(query);
	}

	@Override
	public void setFilter(int mask) {
		if(getController() == null)
			throw new IllegalStateException("Mediator must not be null!");
		
		getController().setFilterMask(mask);
	}

	@Override
	protected void onBindCommunication(Callbacks callbacks) {
		// Hands this fragment to the host so that it can call searchQuery and setFilter later.
		callbacks.onRegisterFriendsCommunictation(this);
	}

	@Override
	protected IFriendsController onCreateController(View v,
			SCViewDescription vd) {
		// The item controller factory and the friends controller are given null for some
		// arguments, and list items use the friendListItem view description from the SDK.
		SCFriendListItemControllerFactory itemControllerFactory
			= new SCFriendListItemControllerFactory(null, null);
		SCFriendsController controller 
			= new SCFriendsController(v, vd, C2CallSdk.instance().getVD().friendListItem(), itemControllerFactory, null);
		return controller;
	}

	@Override
	protected IFragmentCommunication onCreateCommunication() {
		return this;
	}
}
