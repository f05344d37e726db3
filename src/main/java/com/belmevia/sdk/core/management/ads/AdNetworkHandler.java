/*
 * Maps handler identifier strings to constants, and create returns null for unknown text.
 */
package com.belmevia.sdk.core.management.ads;

public enum AdNetworkHandler {
	ADNET_ADWHIRL("ADNET_ADWHIRL"),
	ADNET_FLURRY("ADNET_FLURRY");

    private static AdNetworkHandler[] __values = AdNetworkHandler.values();

	private String _value;

	AdNetworkHandler(String value) {
		_value = value;
	}

	public static AdNetworkHandler create(String value) {
		for(AdNetworkHandler item : __values) {
			// The match is exact and case-sensitive, and a null argument matches nothing.
			if(item._value.equals(value)) {
				return item;
			}
		}

		return null;
	}
}
