/*
 * Shows the contact list and adds a menu action that opens the device's editor for a new contact.
 * The controller uses the default filter provider from SCContactsFactory. Controller events,
 * creation and destruction are passed on to the base class unchanged.
 */
package com.belmevia.sdk.pub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsController;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public class SCContactsFragment extends SCBaseFragment<IContactsController, SCContactsFragment.Callbacks> {
	/**
	 * Declares nothing beyond IFragmentCallbacks; its class object is handed to the base
	 * constructor.
	 */
	public static interface Callbacks extends IFragmentCallbacks {

	}

	public static SCContactsFragment create(int layout) {
		SCContactsFragment f = new SCContactsFragment();
		Bundle b = new Bundle();
		// Layout 0 is not stored, so the bundle stays empty and no layout key is present.
		if(layout != 0)
			b.putInt("com.belmevia.sdk.layout", layout);
		f.setArguments(b);
		return f;
	}

    public SCContactsFragment() {
        super(Callbacks.class);
    }

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_contacts;
	}

	protected void onAddContact() {
		// ACTION_INSERT with the Contacts content type asks the device for a new-contact editor.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Checked first because startActivity throws ActivityNotFoundException when no app handles
		// the intent; on such a device the menu item does nothing.
		if(IntentUtil3.isIntentResolvable(getActivity(), intent)) {
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SelectContactsSFragment.onMediatorEvent() - %s", event);
		super.onControllerEvent(event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The base class's items are added first, then the contacts menu is inflated into the same
		// menu.
		inflater.inflate(R.menu.sc_menu_contacts, menu);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().contacts();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add-contact item is consumed here; everything else goes to the base class.
		if(item.getItemId() == R.id.menu_add_contact) {
			onAddContact();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected IContactsController onCreateController(View view, SCViewDescription vd) {
		return new SCContactsController(view, vd, SCContactsFactory.DEFAULT_FILTER_PROVIDER);
	}


}
