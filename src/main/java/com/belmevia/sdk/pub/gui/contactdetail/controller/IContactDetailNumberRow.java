/*
 * One phone number row of a contact detail: its number and type, editing flag, display mode and
 * price text.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;

public interface IContactDetailNumberRow {
	enum Modus {
		Normal,
		Edit
	}

	String getNumber();
	SCPhoneNumberType getType();
	void setEditing(final boolean on);
	void setModus(final Modus modus);
	void setPriceInfo(final String priceInfo);
}
