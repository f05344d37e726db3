/*
 * Process-wide singleton that watches the contacts data table and turns each change notification
 * into an AddressbookChangeEvent posted through SCCoreFacade. start registers it with the SDK
 * context's content resolver, including descendant URIs, and stop unregisters it.
 */
package com.tallanix.mobile.android.core;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.events.AddressbookChangeEvent;

public class ContactsContractObserver extends ContentObserver {
	// static
	private static ContactsContractObserver __instance = new ContactsContractObserver();
	public static ContactsContractObserver instance() {
		return __instance;
	}

	// ctor
	private ContactsContractObserver() {
		// A Handler built without arguments binds to the current thread's Looper, so onChange runs
		// on the thread that first loads this class. That thread must have a Looper, or the
		// constructor throws.
		super(new Handler());
	}

	//----------------------------------------------------------------------
	public void start() {
		Ln.d("tallanix", "ContactsContractObserver.start()");
		// this is fired when a phone number that's associated with one of your Contacts is changed
		C2CallSdk.context().getContentResolver().registerContentObserver(
				ContactsContract.Data.CONTENT_URI, true, this );
	}

	public void stop() {
		Ln.d("tallanix", "ContactsContractObserver.stop()");
		C2CallSdk.context().getContentResolver().unregisterContentObserver( this );
	}

	//----------------------------------------------------------------------
	// Overrides
	//----------------------------------------------------------------------
	@Override
	public void onChange(final boolean selfChange, final Uri uri) {
		Ln.d("tallanix", "ContactsContractObserver.onChange()");
		super.onChange(selfChange, uri);
		SCCoreFacade.instance().postEvent(new AddressbookChangeEvent(), false);
	}

}
