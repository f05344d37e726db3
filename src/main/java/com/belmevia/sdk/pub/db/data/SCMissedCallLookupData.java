/*
 * Maps a row of c2call_missed_call_lookup that ties a caller-chosen string key to an indexed user
 * id and an indexed time value. Unlike the missed-call table, its key is not generated, so the
 * caller sets it through the three-argument constructor or setId before saving. The no-argument
 * constructor lets the ORM fill the fields when loading. A SCMissedCallLookupManager bound to the
 * instance is created with it.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@UriPaths(value = { "missed_call_lookups", "missed_call_lookups/#" })
@Root(strict = false)
@DefaultSortOrder(SCMissedCallLookupData.TIMEVALUE + " ASC")
@DatabaseTable(tableName = "c2call_missed_call_lookup")
public class SCMissedCallLookupData extends SCBaseData<String> {

	public static final String	 ENTITY = "missed_call_lookup";
	public static final String	 ENTITY_PL = "missed_call_lookups";

	public static final String	 TIMEVALUE = "timevalue";
	public static final String	 USERID = "userid";

	// Key first, then userid and timevalue; the Java field holding the time is _timeValue, but its
	// column is timevalue.
	public static final String[] PROJECTION_ALL = new String[] { "_id",
		SCMissedCallLookupData.USERID, SCMissedCallLookupData.TIMEVALUE };

    private final SCMissedCallLookupManager _manager = new SCMissedCallLookupManager(this);

	@DatabaseField(columnName = "_id", id = true)
	private String _id;

	@DatabaseField(columnName = SCMissedCallLookupData.USERID, index = true)
	private String _userid;

	@DatabaseField(columnName = TIMEVALUE, index = true)
	private long _timeValue;

	public static ObservableDao<SCMissedCallLookupData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCMissedCallLookupData.class);
	}

    public SCMissedCallLookupData() {

    }

    // timestamp becomes the timevalue column, the column the declared default sort order ascends
    // on.
    public SCMissedCallLookupData(String id, String userid, long timestamp){
        this._id = id;
        this._userid = userid;
        this._timeValue = timestamp;
    }

	public SCMissedCallLookupManager getManager() {
		return _manager;
	}

	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String userid) {
		this._userid = userid;
	}

	public long getTimevalue() {
		return _timeValue;
	}

	public void setTimevalue(long timevalue) {
		this._timeValue = timevalue;
	}

}
