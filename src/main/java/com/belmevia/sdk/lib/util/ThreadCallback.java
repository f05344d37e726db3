/*
 * Callback that is handed a Thread when it starts.
 */
package com.belmevia.sdk.lib.util;

public interface ThreadCallback {
	void onThreadStart(Thread aThread);
}
