/*
 * A phone number data row of the Phone mimetype: getDataColumns gives the number as data1 and the
 * numeric type as text, such as "2", for data2.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/** data1 holds the number, data2 its type. */
public class TelephoneNumber extends DataElement {
	public String number;
	public int type;

	public TelephoneNumber(String number, int type) {
		super(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		this.number = number;
		this.type = type;
	}

	@Override
	public String[] getDataColumns() {
		return new String[] { number, String.valueOf(type) };
	}
}
