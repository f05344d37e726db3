/*
 * Keeps a message text under a caller-supplied string key in c2call_securemessage, with _id as the
 * key and text as the only other column. Callers set the key through a constructor or setId before
 * saving, because it is not generated.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@UriPaths(value = { "securemessages", "securemessages/#" })
@DatabaseTable(tableName = "c2call_securemessage")
public class SCSecureMessageData extends SCBaseData<String> {

	public static final String	   ENTITY = "securemessage";
	public static final String	   ENTITY_PL = "securemessages";

	public static final String	   TEXT = "text";

	public static final String[]   PROJECTION_ALL = new String[] { "_id", SCSecureMessageData.TEXT };

	@DatabaseField(columnName = "_id", id = true)
	private String				   _id;

	@DatabaseField(columnName = TEXT)
	private String				   _text;

	public SCSecureMessageData() {
	}

	// Leaves text null; the text column has no canBeNull setting, which in ORMLite defaults to
	// allowing null.
	public SCSecureMessageData(String id) {
		super();
		this._id = id;
	}

	public SCSecureMessageData(String id, String text) {
		super();
		this._id = id;
		this._text = text;
	}

	public static ObservableDao<SCSecureMessageData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCSecureMessageData.class);
	}

	@Override
	public String getId() {
		return _id;
	}

	public String getText() {
		return _text;
	}

	public void setId(String id) {
		this._id = id;
	}

	public void setText(String text) {
		this._text = text;
	}

	@Override
	public String toString() {
		return "SCSecureMessageData{" +
				"_id='" + _id + '\'' +
				", _text='" + _text + '\'' +
				"} " + super.toString();
	}
}
