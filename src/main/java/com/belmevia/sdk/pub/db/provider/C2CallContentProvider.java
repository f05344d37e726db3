/*
 * Serves per-user SQLite data through the AbstractContentProvider base. The database is opened in
 * lazyInitialize rather than in onCreate, in a file named after the logged-in email.
 * lazyInitialize builds a DatabaseHelper over the CLASSES entities and records that email in
 * lastAccount. The login-attempt callback, registered in onCreate, compares the current login
 * email with lastAccount and invalidates the helper and provider when they differ. getDataUri
 * builds URIs from AUTHORITY, which initAuthority has to set first.
 */
package com.belmevia.sdk.pub.db.provider;

import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCGroupInfoData;
import com.belmevia.sdk.pub.db.data.SCLikeData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCMissedCallData;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.db.data.SCOpenIdData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.data.SCTagData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.util.core.AbstractContentProvider;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLoginAttemptEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPushEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class C2CallContentProvider extends AbstractContentProvider<String> {
	/* (non-Javadoc)
	 * Fields
	 */
	public static String AUTHORITY;
	/**
	 * Schema version handed to DatabaseHelper for every per-user database file.
	 */
	private static int VERSION = 53;
	
	
	/* (non-Javadoc)
	 * Constants
	 */
	private static final Class[] CLASSES = {
		SCFriendData.class, 
		SCPhoneData.class, 
		SCFriendExtraData.class,
		SCOpenIdData.class,
		SCBoardEventData.class,
		SCDirtyFriendData.class,
		SCMediaData.class,
		SCBoardEventExtraData.class,
		SCMissedCallData.class,
		SCMissedCallLookupData.class,
		SCGroupInfoData.class,
		SCFavoriteData.class,
		SCUserData.class,
		SCDidExt.class,
		SCTagData.class,
		SCSecureMessageData.class,
		SCMultiPartData.class,
		SCTimelineEventData.class,
		SCLikeData.class
	};

	/**
	 * Email whose database is open. It stays null until the first lazyInitialize, so before that
	 * any login attempt counts as an account change; onEvent reads it but never updates it.
	 */
	protected String lastAccount = null;

	/* (non-Javadoc)
	 * get the data uri for the given name and the current authority
	 */
	public static Uri getDataUri(String name){
		return Uri.parse("content://" + AUTHORITY + "/" + name);
	}
	
	public static void initAuthority(String appname){
		AUTHORITY = appname + ".content";
	}

	/**
	 * Opens the database of the last logged in user account.
	 * If a database was open before, listeners are told that it was invalidated.
	 */
	@Override
	protected synchronized boolean lazyInitialize(){
		Ln.e("fc_tmp", "C2CallContentProvider.lazyInitialize()");
		// The login email selects the database file, so an email value E opens c2call_E.sqlite.
		// With no email stored, the provider refuses to open anything.
		final String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
		if(StringExtra.isNullOrEmpty(email)){
			throw new IllegalStateException("No user is logged in. Database access is per user -> you have to log in first!");
		}
		
		lastAccount = email;
		boolean invalidate = false;
		// A helper that is already present is dropped and replaced, and the flag makes sure
		// subscribers hear about the switch.
		if(super.hasHelper()){
			super.setHelper(null);
			invalidate = true;
		}
		super.setHelper(new DatabaseHelper(CLASSES,"c2call_" + email +".sqlite", VERSION, getContext()));
		super.setAuthority(AUTHORITY);
		super.initialize(CLASSES);
		// Posted only after the new helper, authority and entity classes are all installed.
		if(invalidate)
			EventBus.getDefault().post(new SCDatabaseInvalidatedEvent()); 
		
		
		return true;
	}
	
	
	/**
	 * Delivered on the main thread through the subscription made in onCreate. Re-reading the email
	 * here means a login attempt that keeps the same account leaves the open database untouched.
	 */
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	private void onEvent(SCLoginAttemptEvent evt){
		Ln.d("fc_tmp", "C2CallContentProvider.onEvent() - evt: %s", evt);
		final String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
		if(lastAccount != null && lastAccount.equals(email)){
			Ln.d("fc_tmp", "C2CallContentProvider.onEvent() - No account change!");
			return;
		}
		
		// Both the helper and the provider are invalidated. Any exception is only logged and does
		// not propagate to the event bus.
		try {
			if(getHelper() != null)
				getHelper().invalidate();
			invalidate();
		} catch (Exception e) {
			Ln.e("fc_tmp", "* * * Error: C2CallContentProvider.onEvent() - msg: %s", e.getMessage());
		}
	}

	
	/***************************************
	 * lifecycle
	 ***************************************/
	@Override
	public boolean onCreate() {
		Ln.d("fc_tmp", "C2CallContentProvider:onCreate()");
		
		// Registers this provider so its private onEvent callbacks receive login-attempt and push
		// events; the database itself is not opened here.
		SCCoreFacade.instance().subscribe(this);
		
		return false;
	}
	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	private void onEvent(SCPushEvent evt){
		
	}

}
