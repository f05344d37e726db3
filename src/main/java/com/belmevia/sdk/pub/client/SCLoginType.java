package com.belmevia.sdk.pub.client;

/**
 * Kinds of login credentials; each constant's comment names what it logs in with.
 */
public enum SCLoginType {
	C2CallToken,		// Login with token credentials
	C2CallSession,		// Login with session credentials
	FacebookToken,		// Login with FB
	EmailPassword;		// Login with Email credentials
	
	
}
