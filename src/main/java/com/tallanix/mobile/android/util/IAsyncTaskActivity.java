/*
 * Implemented by activities that expose an AsyncTaskHandler.
 */
package com.tallanix.mobile.android.util;

import com.belmevia.sdk.pub.util.AsyncTaskHandler;

public interface IAsyncTaskActivity {
	AsyncTaskHandler getAsyncTaskHandler();
}
