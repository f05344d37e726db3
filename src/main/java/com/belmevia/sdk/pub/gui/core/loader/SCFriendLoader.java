/*
 * Binds the generic DAO loader to SCFriendData rows with String ids. Both constructors load
 * through the DAO found by entity class.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.Context;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.j256.ormlite.dao.Dao;

public class SCFriendLoader extends
		SCDaoLoader<Dao<SCFriendData, String>, SCFriendData, String> {

	public SCFriendLoader(Context context, String[] projection,
			String... extraProjection) {
		super(context, SCFriendData.class, projection, extraProjection);
	}

	@Deprecated
	public SCFriendLoader(Context context, Dao<SCFriendData, String> dao,
			String[] projection, String... extraProjection) {
		// The dao argument is not used.
		this(context, projection, extraProjection);
	}

}
