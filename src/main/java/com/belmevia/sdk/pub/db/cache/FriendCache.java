/*
 * Process-wide cache of friend records keyed by id, sized 100, that loads missing entries through
 * an ORMLite DAO and stores what it loads.
 */
package com.belmevia.sdk.pub.db.cache;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.storage.Cache;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * This cache holds {@link SCFriendData} objects.
 */
public class FriendCache extends Cache<String, SCFriendData> {

	private static final long serialVersionUID = 2372970281652917392L;

	private static final FriendCache __instance = new FriendCache(100);

	private FriendCache(int size) {
		super(size);
	}

	public static FriendCache instance() {
		return __instance;
	}

	/**
	 * Returns null for an empty id or a null loader. On a miss it queries by id and caches the
	 * result; an SQLException is printed and null is returned.
	 */
	public SCFriendData get(String id, Dao<SCFriendData, String> friendLoader) {
		if(StringExtra.isNullOrEmpty(id))
			return null;
		else if(friendLoader == null)
			return null;
		
		SCFriendData ret = get(id);
		if(ret == null) {
			try {
				ret = friendLoader.queryForId(id);
				put(id, ret);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
