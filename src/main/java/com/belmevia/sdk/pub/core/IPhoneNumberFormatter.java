/*
 * Formats a phone number text for a given number location and returns the result.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;

public interface IPhoneNumberFormatter {
	String format(String txt, SCPhoneNumberLocation location);
}
