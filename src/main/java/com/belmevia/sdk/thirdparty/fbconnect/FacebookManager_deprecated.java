/*
 * Keeps one eagerly created instance for instance() to return; the public constructor still allows
 * others.
 */
package com.belmevia.sdk.thirdparty.fbconnect;

public class FacebookManager_deprecated {

	
	private static FacebookManager_deprecated __instance = new FacebookManager_deprecated();	
	
	
	public static FacebookManager_deprecated instance() {
		return __instance;
	}
	
	public FacebookManager_deprecated() {
		
		
	}
	
}
