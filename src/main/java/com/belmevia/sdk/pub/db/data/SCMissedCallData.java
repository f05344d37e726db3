/*
 * Persists one missed-call summary row per friend in the c2call_missed_call table: first and last
 * call times, a call count and the caller's user id. The database assigns _id on insert, and the
 * friend column is unique, so a second row for the same friend is rejected. The annotations
 * declare ascending last_time as the default order. Each instance builds its own
 * SCMissedCallManager over itself, reached through getManager, and dao() hands out the shared data
 * access object for the table.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.DefaultSortOrder;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Root;

@UriPaths(value = { "missed_calls", "missed_calls/#" })
@Root(strict = false)
@DefaultSortOrder(SCMissedCallData.LAST_TIME + " ASC")
@DatabaseTable(tableName = "c2call_missed_call")
public class SCMissedCallData extends SCBaseData<Long> {

	public static final String	 ENTITY				 = "missed_call";
	public static final String	 ENTITY_PL			 = "missed_calls";

	public static final String	 FIRST_TIME			 = "first_time";
	public static final String	 LAST_TIME			 = "last_time";
	public static final String	 COUNT				 = "count";
	public static final String	 FRIEND				 = "friend";
	public static final String	 USERID				 = "userid";

	// Lists the primary key and all five data columns, so a query using it returns every stored
	// field.
	public static final String[] PROJECTION_ALL	 	 = new String[] { "_id", SCMissedCallData.FIRST_TIME,
		SCMissedCallData.LAST_TIME, SCMissedCallData.COUNT, SCMissedCallData.FRIEND, SCMissedCallData.USERID };

	@DatabaseField(columnName = "_id", generatedId = true)
	private Long				 _id;

	@DatabaseField(columnName = FIRST_TIME, index = true)
	private long				 _firstTime;

	@DatabaseField(columnName = LAST_TIME, index = true)
	private long				 _lastTime;

	@DatabaseField(columnName = COUNT)
	private int					 _count;

	// Only the friend's key is stored; with auto-refresh off, a loaded row holds a friend object
	// whose other fields stay unfilled until refreshed. unique allows one row per friend.
	@DatabaseField(foreign = true, columnName = FRIEND, foreignAutoRefresh = false, unique = true)
	private SCFriendData		 _friend;

	@DatabaseField(columnName = USERID, index = true)
	private String				 _userid;

	private final SCMissedCallManager _manager = new SCMissedCallManager(this);

	public static ObservableDao<SCMissedCallData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCMissedCallData.class);
	}

	public int getCount() {
		return _count;
	}

	public long getFirstTime() {
		return _firstTime;
	}

	public SCFriendData getFriend() {
		return _friend;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public long getLastTime() {
		return _lastTime;
	}

    public SCMissedCallManager getManager() {
        return _manager;
    }

	public String getUserid() {
		return _userid;
	}

	public void setCount(int count) {
		_count = count;
	}

	public void setFirstTime(long firstTime) {
		_firstTime = firstTime;
	}

	public void setFriend(SCFriendData friend) {
		_friend = friend;
	}

	public void setId(Long id) {
		_id = id;

	}

	public void setLastTime(long lastTime) {
		_lastTime = lastTime;
	}

	public void setUserid(String userid) {
		_userid = userid;
	}

}
