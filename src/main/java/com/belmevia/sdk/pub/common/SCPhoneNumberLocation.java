/*
 * Pairs a country and an area and renders them as "Country / Area", leaving out whichever part is
 * missing.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

public class SCPhoneNumberLocation {
	public SCCountry country;
	public SCArea area;

	@Override
	public String toString() {
		
		String cs = "";
		String as = "";

		if(country != null) {
			cs = StringUtil2.nullToEmpty(country.getName());
		}
		if(area != null) {
			as = StringUtil2.nullToEmpty(area.getName());
		}
		final StringBuilder b = new StringBuilder();
		b.append(cs);
		// The separator is added only when both names are non-empty; a country alone gives just
		// its name, and neither gives "".
		if(cs.length() > 0 && as.length() > 0) {
			b.append(" / ");
		}
		b.append(as);
		return b.toString();
	}

	public SCPhoneNumberLocation(SCCountry country, SCArea area) {
		this.country = country;
		this.area = area;
	}
	
	public SCPhoneNumberLocation() {
		
	}
	
	
}
