/*
 * Stores a dirty flag and a modification time keyed by user id. The rows live in an ORMLite table
 * that is also exposed under the dirtyfriends URI paths, and dao() returns the shared observable
 * DAO for them.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "c2call_dirtyfriend")
@UriPaths({ "dirtyfriends", "dirtyfriends/#" })
public class SCDirtyFriendData extends SCBaseData<String> {
	public final static String ENTITY = "dirtyfriend";
	public final static String ENTITY_PL = "dirtyfriends";
	public final static String UESER_ID = "userid";
	public final static String MOD_TIME = "mod_time";
	public final static String DIRTY = "dirty";
	

	// The caller assigns the key rather than the database, so it must be set before create. A
	// second row with the same user id clashes on this key.
	@DatabaseField(id = true, columnName = "_id")
	private String _id;
	@DatabaseField(canBeNull = true, columnName = MOD_TIME)
	private long _modTime;
	@DatabaseField(canBeNull = true, columnName = DIRTY)
	private boolean _dirty;

	// ORMLite uses this constructor. It leaves the id null, dirty false and the mod time 0.
	public SCDirtyFriendData() {
		
	}
	
	// A new marker starts dirty with mod time 0, so a fresh entry reads as changed with no
	// recorded time.
	public SCDirtyFriendData(String userId) {
		_id = userId;
		_modTime = 0;
		_dirty = true;
	}
	
	public static ObservableDao<SCDirtyFriendData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCDirtyFriendData.class);
	}

	/**
	 * @return the modTime
	 */
	public long getModTime() {
		return _modTime;
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return _dirty;
	}

	/**
	 * @param dirty
	 *            the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this._dirty = dirty;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return _id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * @param modTime
	 *            the modTime to set
	 */
	public void setModTime(long modTime) {
		this._modTime = modTime;
	}
}
