package com.belmevia.sdk.pub.core;

import android.telephony.PhoneNumberUtils;

import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;

/**
 * Formats a typed number the way numbers are written in the location's country (dialed-out form
 * stays unchanged where the country or number is unknown).
 */
public class SCPhoneNumberFormatter implements IPhoneNumberFormatter {

	@Override
	public String format(String txt, SCPhoneNumberLocation location) {
		if (txt == null || location == null || location.country == null || location.country.getIso2() == null)
			return txt;
		String formatted = PhoneNumberUtils.formatNumber(txt, location.country.getIso2().toUpperCase());
		return formatted != null ? formatted : txt;
	}
}
