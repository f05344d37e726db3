/*
 * Defines the backend that Flurry forwards to. init's boolean tells Flurry whether to mark itself
 * initialized and subscribe to bus events; the other calls return nothing.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface IFlurry {
	boolean init(Context context, String id);
	void onEndSession(Context context);
	void onError(String errid, String message, String className);
	void onEvent(String evt, Map<String, String> parms);
	void onStartSession(Context context, String id);
	void onEvent(String evt);
	void showBanner(Context context, String mediatorId, String name, ViewGroup adsPlaceHolder);
	void showInterstitial(Context context, String id);
}
