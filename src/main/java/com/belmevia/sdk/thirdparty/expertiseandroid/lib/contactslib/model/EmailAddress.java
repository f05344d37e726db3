/*
 * An email data row: getDataColumns gives the address as data1 and the numeric type as text for
 * data2, so type 1 becomes "1".
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/** data1 holds the address, data2 its type. */
public class EmailAddress extends DataElement {
	public String address;
	public int type;

	public EmailAddress(String address, int type) {
		super(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		this.address = address;
		this.type = type;
	}

	@Override
	public String[] getDataColumns() {
		return new String[] { address, String.valueOf(type) };
	}
}
