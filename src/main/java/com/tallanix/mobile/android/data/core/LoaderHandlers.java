/*
 * Holds negative integer ids for the chat-history and call-history loaders.
 */
package com.tallanix.mobile.android.data.core;

public class LoaderHandlers {

	// * * * * * * * * * Loaders: * * * * * * * * * * * *
	public static final int CHATHISTORY = -10;
	public static final int CALLHISTORY = -11;

}
