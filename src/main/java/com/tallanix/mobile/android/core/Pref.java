/*
 * Gives typed access to two SharedPreferences files through SDK adapters: one global file for
 * app-wide flags and one file per auto-login user. Each call to global or user asks
 * SCPrefAdapter.create for an adapter over the file chosen at that moment, so the user file
 * follows the current account.
 */
package com.tallanix.mobile.android.core;

import android.content.Context;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.prefutil.SCPrefAdapter;
import com.belmevia.sdk.pub.prefutil.SCPrefClass;
import com.belmevia.sdk.pub.prefutil.SCPrefCommit;
import com.belmevia.sdk.pub.prefutil.SCPrefDefault;

public class Pref {
	//----------------------------------------------------------------------
	// prefs
	//----------------------------------------------------------------------

	private static final String PRE_GLOBAL 	= "sw_local_pref";
	/**
	 * Joined with the trimmed auto-login email to name a per-user file, so each account keeps its
	 * own address book count and hash.
	 */
	private static final String PREF_USER 	= "sw_pref_";

	//----------------------------------------------------------------------
	// Pref classes
	//----------------------------------------------------------------------

	@SCPrefClass
	public interface AdapterGlobal {
		@SCPrefCommit
		public void setShowHelpButtonOnLogin( Boolean b );
		public boolean isShowHelpButtonOnLogin();

		@SCPrefCommit
		public void setFirstStart(Boolean b);
		@SCPrefDefault("true")
		public boolean isFirstStart();

		@SCPrefCommit
		public void setEnableTeragenceSdk( Boolean b );
		@SCPrefDefault("false")
		public boolean getEnableTeragenceSdk();

		@SCPrefCommit
		public void setRegisterUnlockCode( String s );
		public String getRegisterUnlockCode();
	}

	@SCPrefClass
	public interface AdapterUser {
		@SCPrefCommit
		public void setAddressBookDataCount( Integer count );
		public int getAddressBookDataCount();

		@SCPrefCommit
		public void setAddressBookDataHash( String hash );
		public String getAddressBookDataHash();
	}


	//----------------------------------------------------------------------
	// access
	//----------------------------------------------------------------------

	public static AdapterGlobal global() {
		// MODE_PRIVATE limits the file to this app.
		return SCPrefAdapter.create(C2CallSdk.context().getSharedPreferences(PRE_GLOBAL, Context.MODE_PRIVATE), AdapterGlobal.class);
	}

	public static AdapterUser user() {
		String email = SCCoreFacade.instance().getEmailForAutoLogin();
		// Without an auto-login email no user file can be named, so callers must handle a null
		// adapter.
		if( email == null )
			return null;
		return SCPrefAdapter.create( C2CallSdk.context().getSharedPreferences(PREF_USER + email.trim(), Context.MODE_PRIVATE), AdapterUser.class);
	}
}
