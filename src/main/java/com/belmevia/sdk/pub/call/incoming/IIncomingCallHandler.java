/*
 * Declares a single callback that receives an Android context and the data of an incoming call.
 */
package com.belmevia.sdk.pub.call.incoming;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCIncomingCallData;

public interface IIncomingCallHandler {
	void onIncomingCall(Context ctx, SCIncomingCallData callData);
}
