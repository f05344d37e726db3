/*
 * Typed access to SDK preferences through SCPrefAdapter interfaces: global() uses one app-wide
 * preferences file, user() one file per auto-login email. Getter defaults are given as strings in
 * SCPrefDefault, and setters are marked SCPrefCommit and take wrapper types. Both methods need
 * C2CallSdk.context() to be available.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.prefutil.SCPrefAdapter;
import com.belmevia.sdk.pub.prefutil.SCPrefClass;
import com.belmevia.sdk.pub.prefutil.SCPrefCommit;
import com.belmevia.sdk.pub.prefutil.SCPrefDefault;

public class SCConfig {
	
	private static final String PREF_GLOBAL = "sc_global_pref";
	private static final String PREF_USER   = "sc_pref_";
	
	/**
	 * Declares no members, so a user adapter exposes no settings.
	 */
	@SCPrefClass
	public static interface AdapterUser {
		
	}
	
	@SCPrefClass
	public static interface AdapterGlobal {
		@SCPrefDefault("true")
		public boolean getUsePublicMediaFiles();
		
		@SCPrefDefault("true")
		public boolean getAllowTunnelConnection();
		
		@SCPrefDefault("false")
		public boolean getForceTunnelConnection();
		
		@SCPrefDefault("udptunnel.example")
		public String getUDPTunnelHost();
	
		@SCPrefDefault("443")
		public int getUDPTunnelPort();
				
		@SCPrefDefault("false")
		public boolean getAllowSessionCaching();
	
		/**
		 * Setters take wrapper types while the getters return primitives, so callers may pass
		 * null.
		 */
		@SCPrefCommit
		public void setUsePublicMediaFiles(Boolean value);

		@SCPrefCommit
		public void setAllowTunnelConnection(Boolean value);

		@SCPrefCommit
		public void setForceTunnelConnection(Boolean value);

		@SCPrefCommit
		public void setUDPTunnelHost(String value);

		@SCPrefCommit
		public void setUDPTunnelPort(Integer value);

		@SCPrefCommit
		public void setAllowSessionCaching(Boolean value);
		
	}
	
	

	/**
	 * Calls SCPrefAdapter.create on every call; nothing is cached in this class.
	 */
	public static AdapterGlobal global() {

	    return SCPrefAdapter.create(C2CallSdk.context().getSharedPreferences(PREF_GLOBAL, Context.MODE_PRIVATE), AdapterGlobal.class);
	}
	
	public static AdapterUser user() {
		final String email = SCCoreFacade.instance().getEmailForAutoLogin();
		// Returns null when no auto-login email is known, so callers must check before use.
		if(email == null)
			return null;
	    // The email is trimmed first, so " name " and "name" share the file "sc_pref_name".
	    return SCPrefAdapter.create(C2CallSdk.context().getSharedPreferences(PREF_USER + email.trim(), Context.MODE_PRIVATE), AdapterUser.class);
	}



}
