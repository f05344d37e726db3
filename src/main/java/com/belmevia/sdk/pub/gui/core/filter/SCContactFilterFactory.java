/*
 * Builds friend filters from a free-text query, but the query filter it makes returns the Where
 * untouched, so a non-empty query adds no condition.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class SCContactFilterFactory {

	
	private SCContactFilterFactory() {}

	
	/**
	 * A null or empty query adds nothing, and the empty AND composite passes the Where through
	 * unchanged.
	 */
	public static IBaseFilter<SCFriendData, String> create(String query, int userType){
		final SCAndFilter<SCFriendData, String> filter =  new SCAndFilter<SCFriendData, String>();
		

		if(!StringExtra.isNullOrEmpty(query))
			filter.add(createQueryFilter(query));
		
		return filter;
	}
	
	public static IBaseFilter<SCFriendData, String> createQueryFilter(final String query){
		if(StringExtra.isNullOrEmpty(query))
			return null;
		
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				return where;
						
			}
		};

		return filter;
	}

}
