/*
 * Keeps one missed-call record per friend, holding the first and last missed time and a count;
 * records are looked up by the friend column. missedCall loads the record for a userid, either
 * creates it with count 1 or raises the count and last time, then saves it. isMissed compares a
 * call start time with the first missed time. Errors are printed and returned as false or null.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCMissedCallData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class SCMissedCallManager {
	
	private final SCMissedCallData _data;
	
	public SCMissedCallManager(SCMissedCallData data){
		_data = data;
	}
	
	/**
	 * Changes only the in-memory count; store must run afterwards to save it, as missedCall does.
	 */
	public int incCount(){
		int count = _data.getCount() + 1;
		_data.setCount(count);
		return count;
	}
				
	public static boolean missedCall(String userid){		
		Ln.d("fc_tmp", "MissedCallManager.missedCall() - userid: %s", userid);
		
		// Only null is rejected here; an empty userid is still recorded.
		if (userid == null)
			return false;
		
		try{			
			long now = System.currentTimeMillis();
			SCMissedCallData data = load(userid);
			
			if (data == null){
				// The friend object carries only the userid, which fills the friend column that
				// load and clear query.
				SCFriendData friend = new SCFriendData(userid);
				data = new SCMissedCallData();
				data.setFriend(friend);
				data.setFirstTime(now);
				data.setLastTime(now);
				data.setCount(1);
				data.setUserid(userid);
			}else{
				// A repeat miss moves only lastTime; firstTime keeps the time of the first miss.
				data.setLastTime(now);
				data.getManager().incCount();
			}
			
			data.getManager().store();
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return  false;		
	}
	
	public boolean store(){
		try{			
			Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
			dao.createOrUpdate(_data);		
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return  false;
	}
	
	public static boolean clearAll(){
		try {
			TableUtils.clearTable(DatabaseHelper.getDefaultConnectionSource(), SCMissedCallData.class);
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return  false;		
	}
	
	
	/**
	 * Deletes by the friend column, the same key load uses.
	 */
	public static boolean clear(String userid){
		if (StringExtra.isNullOrEmpty(userid))
			return false;
		
		try{			
			Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
			DeleteBuilder<SCMissedCallData, Long> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("friend", userid);			
			deleteBuilder.delete();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True when a record exists with a non-zero count and startTime is strictly after the first
	 * miss. With firstTime 1000, a startTime of 1000 gives false and 1001 gives true.
	 */
	public static boolean isMissed(String userid, long startTime) {
		SCMissedCallData data = load(userid);
		return data != null && data.getCount() != 0 && startTime > data.getFirstTime();
	}
	
	/**
	 * Returns the first record whose friend column matches; no match or an exception gives null.
	 */
	public static SCMissedCallData load(String userid){
		try{			
			Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
			List<SCMissedCallData> result = dao.queryForEq("friend", userid);
			return result != null && result.isEmpty() == false ? result.get(0) : null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;		
	}

}
