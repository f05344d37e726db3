/*
 * A postal address data row of the StructuredPostal mimetype: getDataColumns gives the formatted
 * address as data1 and the numeric type, made text by String.valueOf, as data2.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/** data1 holds the formattedAddress, data2 its type. */
public class PostalAddress extends DataElement {
	public String formattedAddress;
	public int type;

	public PostalAddress(String formattedAddress, int type) {
		super(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		this.formattedAddress = formattedAddress;
		this.type = type;
	}

	@Override
	public String[] getDataColumns() {
		return new String[] { formattedAddress, String.valueOf(type) };
	}
}
