/*
 * Distinct int codes that tell apart which started request a result belongs to.
 */
package com.tallanix.mobile.android.core;

public class RequestCodes {
	// attributes
	public static final int EMAIL 				= 100;
	public static final int GOOGLE_AUTH		 	= 101;
	public static final int GOOGLE_AUTH_RECOVER	= 102;
	public static final int PERMISSIONS			= 200;
}
