/*
 * Runs a contact picker whose selection is kept in SCSelectionManager under a selection key
 * supplied by the caller. onCreate checks the key and clears the stored selection, and the
 * controller is built with that same key. The save menu item asks the controller to commit. A
 * FriendSelectionCommit event from the controller then turns the stored selection into a RESULT_OK
 * intent on the host activity. The key is what links the fragment, the controller and the result.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsController;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Set;

public class SCSelectContactsFragment extends SCBaseFragment<ISelectContactsController, SCSelectContactsFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {

	}

	/**
	 * Set in onCreate from the arguments and null until then.
	 */
	private String _selKey;

	public SCSelectContactsFragment() {
		super(Callbacks.class);
	}

	public static SCSelectContactsFragment create(String selKey, int layoutID) {
		Bundle b = new Bundle();
		b.putString("com.belmevia.sdk.sel_key_friends", selKey);
		// A layout id of 0 is not stored, so in that case the arguments hold no layout key.
		if (layoutID != 0) {
			b.putInt("com.belmevia.sdk.layout", layoutID);
		}
		SCSelectContactsFragment frag = new SCSelectContactsFragment();
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the arguments from create(): without them getArguments() returns null and this
		// line throws.
		_selKey = getArguments().getString("com.belmevia.sdk.sel_key_friends");
		
		if(StringUtil2.isEmpty(_selKey)){
			throw new IllegalArgumentException(
					"you have to pass a 'selection key' to this fragment. Bundle key is: " +
							"ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}
		
		// Each new fragment instance, including one the system recreates, starts with no selection
		// stored under its key.
		SCSelectionManager.instance().clear(_selKey);
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_select_contacts;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectContacts();
	}
	
	@Override
	protected final ISelectContactsController onCreateController(View view, SCViewDescription vd) {		
		// Final so that subclasses customise the three-argument overload instead; it relies on
		// onCreate having set _selKey first.
		return  onCreateController(view, vd, _selKey);
	}

	protected ISelectContactsController onCreateController(View view, SCViewDescription vd, String selKey) {
		return new SCSelectContactsController(view, vd, null, selKey);
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent baseEvent) {
		Ln.d("fc_tmp", "SelectContactsSFragment.onMediatorEvent() - %s", baseEvent);
		// Only FriendSelectionCommit is handled here; every other event type goes to the base
		// fragment.
		switch (baseEvent.getEventType()) {
			case FriendSelectionCommit:
				onSelectionCommitted((SCSelectionCommitEvent) baseEvent);
				break;
			default:
				super.onControllerEvent(baseEvent);
				break;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_select_contacts, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.menu_save) {
			// Only asks the controller to commit; the activity result is set in
			// onSelectionCommitted when a FriendSelectionCommit event arrives.
			getController().commitSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onSelectionCommitted(SCSelectionCommitEvent event) {
		Intent result = createResult();
		// Sets the result but does not finish the activity, so closing it is up to the host.
		getActivity().setResult(Activity.RESULT_OK, result);
	}
	
	private Intent createResult() {
		Intent res = new Intent();

		// A null selection still yields an intent, just without the selection extra; with three
		// selected entries the extra is a String array of length 3, in the set's iteration order.
		Set<String> selFriends = SCSelectionManager.instance().getSelection(_selKey);
		Ln.d("fc_tmp", "SelectContactsFragment.createResult() - size: %d", selFriends != null ? selFriends.size() : 0);
		if (selFriends != null) {
			final String[] resultArray = selFriends.toArray(new String[selFriends.size()]);
			res.putExtra("fc_result_selection", resultArray);
		}
		return res;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
