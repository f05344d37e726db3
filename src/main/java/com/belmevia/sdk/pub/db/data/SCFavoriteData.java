/*
 * Records whether the contact with a given user id is a favorite, as an ORMLite row also reachable
 * under the favorites URI paths. Each instance gets its own FavoriteManager, built around it.
 * dao() returns the shared observable DAO for these rows.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "c2call_favorite")
@UriPaths({ "favorites", "favorites/#" })
public class SCFavoriteData extends SCBaseData<String> implements Serializable {

	private static final long serialVersionUID = -1427634555403929531L;

	public static final String ENTITY = "favorite";

	public static final String ENTITY_PL = "favorites";
	public static final String IS_FAVORITE = "is_favorite";

	// The primary key is the user id supplied by the caller. The no-arg constructor leaves it
	// null, so it must be set before saving.
	@DatabaseField(id = true, columnName = "_id")
	private String _id;
	// The flag is indexed so that queries filtering on favorite status can use the index. It reads
	// false until it is set.
	@DatabaseField(canBeNull = true, columnName = IS_FAVORITE, index = true)
	private boolean _isFavorite;
	
	// The manager is not a database column, so it is never persisted. Every instance gets a fresh
	// manager bound to itself, including the ones ORMLite builds when loading rows.
	private final FavoriteManager _manager = new FavoriteManager(this);

	public SCFavoriteData() {

	}

	public SCFavoriteData(String userId) {
		_id = userId;
	}

	public static ObservableDao<SCFavoriteData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCFavoriteData.class);
	}

	public FavoriteManager getManager() {
		return _manager;
	}
	
	/**
	 * @return the isFavorite
	 */
	public boolean isFavorite() {
		return _isFavorite;
	}

	/**
	 * @param isFavorite
	 *            the isFavorite to set
	 */
	public void setFavorite(boolean isFavorite) {
		this._isFavorite = isFavorite;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId() {
		return _id;
	}
}
