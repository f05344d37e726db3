/*
 * Supplies an advertising id string for a given Context.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

public interface IAdvertisingIdProvider {
	String getAdvertisingId(Context activity);
	
}
