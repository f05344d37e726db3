/*
 * Holds a parameter key name for event maps passed to Flurry.onEvent.
 */
package com.belmevia.sdk.thirdparty.flurry;

public interface FlurryParams {
	public static final String OFFER_PROVIDER = "Provider";

}
