package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/** One data row of a raw contact: its mimetype and the values of columns data1, data2, ... */
public abstract class DataElement {
	public long id;
	public long personContactId;
	public String mimetype;

	protected DataElement(String mimetype) {
		this.mimetype = mimetype;
	}

	public abstract String[] getDataColumns();
}
