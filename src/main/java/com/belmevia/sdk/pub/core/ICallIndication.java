/*
 * Pairs a start and a stop of an indication, both given a Context.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

public interface ICallIndication {
	void startIndication(Context context);
	void stopIndication(Context context);
}
