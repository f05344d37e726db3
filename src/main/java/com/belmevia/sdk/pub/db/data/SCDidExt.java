/*
 * Maps a numbered entry with a phone number string both to an ORMLite table row and to a Simple
 * XML DidNumberExt element. Only the index, number and owning user are stored as columns. Country,
 * area, landline, sms and line name come only from XML attributes, so a row reloaded from the
 * database has them null. Equality and hashing rest on the index alone.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@DatabaseTable(tableName = "c2call_didext")
@UriPaths({ "didexts", "didexts/#" })
@Root(strict = false, name = "DidNumberExt")
public class SCDidExt extends SCBaseData<Long> {
	private static final long serialVersionUID = 1L;
	public final static String ENTITY = "didext";
	public final static String ENTITY_PL = "didexts";
	public final static String DID_IDX = "didnum";
	public final static String DID_NUMBER = "number";
	public final static String USERID = "userid";

	// Names the four stored columns for queries that read every column of a row.
	public final static String[] PROJECTION_ALL = { "_id", DID_IDX, DID_NUMBER,
			USERID };

	@DatabaseField(canBeNull = true, columnName = DID_IDX)
	@Attribute(name = "didNum", required = false)
	private int _didnum;

	// The number is read from the element's text content, not from an attribute.
	@DatabaseField(canBeNull = true, columnName = DID_NUMBER)
	@Text(required = false)
	private String _number;

	@DatabaseField(generatedId = true, columnName = "_id")
	private Long _id;

	@Attribute(name = "Country", required = false)
	private String country;

	@Attribute(name = "Area", required = false)
	private String area;

	@Attribute(name = "landline", required = false)
	private Boolean landline;

	@Attribute(name = "sms", required = false)
	private Boolean sms;

	@Attribute(name = "LineName", required = false)
	private String lineName;

	// Only the friend's _id is written to this column; foreignAutoRefresh makes ORMLite load the
	// full friend whenever this row is read.
	@DatabaseField(canBeNull = true, columnName = USERID, foreign = true, index = true, foreignColumnName = "_id", foreignAutoRefresh = true)
	private SCFriendData _user;

	// ORMLite and Simple XML need a no-arg constructor to build instances by reflection.
	public SCDidExt() {
	}
	
	// Wraps userId in a new SCFriendData so the foreign user column can be filled.
	public SCDidExt(String userId, int didNum, String number) {
		this(didNum, number);
		_user = new SCFriendData(userId);
	}

	public SCDidExt(int didnum, String number) {
		this._didnum = didnum;
		this._number = number;
	}

	public static ObservableDao<SCDidExt, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCDidExt.class);
	}

	@Override
	public Long getId() {
		return this._id;
	}

	// Two entries are equal when their index matches, whatever the number, user or id. For
	// example, index 2 with number A and index 2 with number B compare equal, so a HashSet keeps
	// just one of them.
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SCDidExt scDidExt = (SCDidExt) o;

		return _didnum == scDidExt._didnum;

	}

	// Returns the index itself, so objects that are equal always hash alike.
	@Override
	public int hashCode() {
		return _didnum;
	}

	public String getArea() {
		return area;
	}

	public String getCountry() {
		return country;
	}

	public int getDidnum() {
		return _didnum;
	}

	public Boolean getLandline() {
		return landline;
	}

	public String getLineName() {
		return lineName;
	}

	public String getNumber() {
		return _number;
	}

	public Boolean getSms() {
		return sms;
	}

	public SCFriendData getUser() {
		return _user;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDidnum(int didnum) {
		this._didnum = didnum;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public void setLandline(Boolean landline) {
		this.landline = landline;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public void setNumber(String number) {
		this._number = number;
	}

	public void setSms(Boolean sms) {
		this.sms = sms;
	}

	public void setUser(SCFriendData user) {
		this._user = user;
	}
}
