/*
 * Callback for a started group call, given a Context and the pin, returning a boolean.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

public interface IGroupCallStartHandler {
	boolean onGroupCallStarted(Context context, String pin);
}
