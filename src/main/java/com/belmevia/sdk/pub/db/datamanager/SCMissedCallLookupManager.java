/*
 * Wraps one SCMissedCallLookupData row and gives static access to the missed-call lookup table.
 * store writes the wrapped row; clear deletes every row of one userid; clearAll empties the table;
 * the list and isMissed methods read it. Failures are printed and reported as false or an empty
 * list, never thrown.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCMissedCallLookupManager {
	
	private SCMissedCallLookupData _data;
	
	public SCMissedCallLookupManager(SCMissedCallLookupData data){
		_data = data;
	}
	
	public SCMissedCallLookupData getData(){
		return _data;
	}
	
	/**
	 * Deletes every row but keeps the table itself.
	 */
	public static boolean clearAll() {
		try {
			TableUtils.clearTable(DatabaseHelper.getDefaultConnectionSource(), SCMissedCallLookupData.class);
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;		
	}

	/**
	 * A null or empty userid returns false without touching the table. True means the delete ran,
	 * even if no row matched.
	 */
	public static boolean clear(String userid) {
		if (StringExtra.isNullOrEmpty(userid))
			return false;
		
		try {
			DeleteBuilder<SCMissedCallLookupData, String> deleteBuilder = SCMissedCallLookupData.dao().deleteBuilder();
			deleteBuilder.where().eq("userid", userid);			
			deleteBuilder.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}	
	
	public boolean store() {
		try {
			SCMissedCallLookupData.dao().createOrUpdate(_data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * Collects row ids, not userids. The result is empty, never null, when the query fails.
	 */
	public static List<String> getMissedCallIds(){
		List<String> result = new ArrayList<String>();
		
		try{
			List<SCMissedCallLookupData> data = SCMissedCallLookupData.dao().queryForAll();
			if (data == null)
				return result;
			
			for(SCMissedCallLookupData lookup : data){
				result.add(lookup.getId());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;		
	}
	
	/**
	 * Grouping by userid returns one row per user, so each userid appears at most once in the
	 * result.
	 */
	public static List<String> getMissedCallUserIds(){
		List<String> result = new ArrayList<String>();
		
		try{
			List<SCMissedCallLookupData> data  = SCMissedCallLookupData.dao().queryBuilder().groupBy("userid").query();			
			if (data == null)
				return result;
			
			for(SCMissedCallLookupData lookup : data){
				result.add(lookup.getUserid());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;		
	}	
	
	/**
	 * Checks a row id, not a userid; a database error counts as not missed.
	 */
	public static boolean isMissed(String id) {
		try {
			return SCMissedCallLookupData.dao().idExists(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
