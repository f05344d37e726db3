/*
 * Provides two friend filters for group screens: one for picking members and one limited to a
 * group's current members.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class SCGroupMemberFilterFacotry {
	
	private SCGroupMemberFilterFacotry() {}

	public static IBaseFilter<SCFriendData, String> createGroupMemberEditFilter(SCFriendGroup group){
		// Delegates with only FLAG_ALL_BUT_GROUPS, keeping rows whose usertype is neither 2 nor 4.
		return SCFriendFilterFactory.create(null, 
				SCFriendFilterFactory.FLAG_ALL_BUT_GROUPS);
	}
	
	public static IBaseFilter<SCFriendData, String> createGroupMemberFilter(final SCFriendGroup group){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				// Member ids are read from the group each time the filter is applied.
				return where.in("_id", group.getMembers());
						
			}
		};

		return filter;
	}
}
