/*
 * Persists one integer action type per row in an ORMLite table whose rows are also reachable under
 * the event_extras URI paths. dao() returns the shared observable DAO that loads and saves these
 * rows.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "c2call_event_extra")
@UriPaths({ "event_extras", "event_extras/#" })
public class SCBoardEventExtraData extends SCBaseData<Long> {
	public static final String ACTION_TYPE = "action_type"; 
	public static final String ENTITY = "event_extra";
	public static final String ENTITY_PL = "event_extras";

	// The database generates the key on insert, so it stays null on a new object until the row is
	// created through the DAO.
	@DatabaseField(generatedId = true, columnName = "_id")
	private Long _id;
	// As a primitive, an action type that was never set defaults to 0.
	@DatabaseField(columnName = ACTION_TYPE, canBeNull = true)
	private int _actionType;

	public static ObservableDao<SCBoardEventExtraData, Long> dao() {
		return DatabaseHelper
				.getDefaultDao(SCBoardEventExtraData.class);
	}

	/**
	 * @return the actionType
	 */
	public int getActionType() {
		return _actionType;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(int actionType) {
		this._actionType = actionType;
	}

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this._id = id;
	}
}
