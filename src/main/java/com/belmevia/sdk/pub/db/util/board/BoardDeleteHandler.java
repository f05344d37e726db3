/*
 * Removes call and message entries from the local board database and asks the server, through
 * C2CallServiceMediator, to remove the same ids, reporting the outcome as one of the ERROR_ codes.
 * The clear methods select rows with a per-user filter, delete them locally first and then send
 * the collected ids to the server. The delete methods take ids directly, call the server first and
 * then delete locally whatever the server answers. Both paths end in the id-based localDelete,
 * which also removes secure-message and multipart rows tied to those ids and then posts
 * SCBoardItemDeleteEvent. The single instance holds no state.
 */
package com.belmevia.sdk.pub.db.util.board;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemDeleteEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BoardDeleteHandler{
	/**
	 * Return codes shared by every public method: zero is success and each failure is negative.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_DELETE_ON_SERVER = -2;
	public static final int ERROR_DELETE_LOCAL = -3;
	public static final int ERROR_UNKNOWN = -1;
	

	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	private static final BoardDeleteHandler __instance = new BoardDeleteHandler();

	public static BoardDeleteHandler instance(){
		return __instance;
	}
	
	
	private BoardDeleteHandler(){
		
	}
	
	/********************************************
	 * public interface
	 ********************************************/
	
	/* (non-Javadoc)
	 * Deletes the call history for the given user from local
	 * db and from server
	 */	
	public int clearCallHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearCallHistory() - userid: %s", userid);
		try {
			// Local rows go first. The ids of whatever the filter matched are what the server is
			// asked to remove, so an empty match still sends an empty list.
			final IBaseFilter<SCBoardEventData, String> filter = SCBoardFilterFactory.create(userid, null, 16);
			final List<String> ids = localDelete(filter);
			// A null id list comes from a local query that returned no list, and maps to
			// ERROR_DELETE_LOCAL.
			if(ids == null){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearCallHistory() - deletion on server failed");
				return ERROR_DELETE_LOCAL;
			}
			Ln.d("fc_tmp", "BoardDeleteHandler.clearCallHistory() - count: %d", ids.size());
			// The local rows are already gone by now, so ERROR_DELETE_ON_SERVER means they were
			// removed on the device but may still exist on the server.
			if(!C2CallServiceMediator.getInstance().removeCallHistory(ids)){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearCallHistory() - deletion on server failed");
				return ERROR_DELETE_ON_SERVER;
			}
			return ERROR_NONE;
		} catch (Exception e) {
			// Any exception, SQL or otherwise, is printed and collapses to ERROR_UNKNOWN.
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}
	}
	
	
	/* (non-Javadoc)
	 * Deletes message history for the given user in local
	 * db and on server
	 */
	public int clearChatHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearChatHistory() - userid: %s", userid);
		try {
			// Same flow as clearCallHistory, with the message filter and removeMessageHistory.
			final IBaseFilter<SCBoardEventData, String> filter = SCBoardFilterFactory.create(userid, null, 64);
			final List<String> ids = localDelete(filter);
			
			if(ids == null){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - local deletion failed");
				return ERROR_DELETE_LOCAL;
			}

			Ln.d("fc_tmp", "BoardDeleteHandler.clearChatHistory() - count: %d", ids.size());
			if(!C2CallServiceMediator.getInstance().removeMessageHistory(ids)){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
				return ERROR_DELETE_ON_SERVER;
			}
			
			return ERROR_NONE;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}
	}
	
	/* (non-Javadoc)
	 * deletes call- and message- history 
     * @return 0 on success
	 */
	public int clearHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearHistory() - userid: %s", userid);
		final int callResult = clearCallHistory(userid);
		final int chatResult = clearChatHistory(userid);
		// The chat history is cleared even when the call history failed, and the first error wins.
		// For example, callResult = -2 and chatResult = 0 gives -2.
		return (callResult == ERROR_NONE) ? chatResult : callResult;
	}
	
	
	
	/* (non-Javadoc)
	 * Deletes the call with the given ids from
	 * local db and on server
	 * 
	 */	
	public int deleteCalls(List<String> ids){
		Ln.d("fc_tmp", "BoardDeleteHandler.deleteCalls()");
		// A null or empty list returns success without contacting the server or touching the
		// database.
		if(ids == null || ids.isEmpty())
			return ERROR_NONE;

		try {
			// The server is asked first, and localDelete runs whatever it answers. With a false
			// result the rows are still removed locally and the method returns
			// ERROR_DELETE_ON_SERVER. An exception from the local delete gives ERROR_UNKNOWN even
			// after the server succeeded.
			final boolean result = C2CallServiceMediator.getInstance().removeCallHistory(ids);
			localDelete(ids);
			Ln.d("fc_tmp", "BoardDeleteHandler.deleteCalls() - success: %b", result);
			
			if(!result){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
				return ERROR_DELETE_ON_SERVER;
			}
			return ERROR_NONE;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}
	}
	
	
	
	/* (non-Javadoc)
	 * Deletes the message with the given ids from
	 * local db and server
	 * 
	 */	
	public int deleteMessages(List<String> ids){
		Ln.d("fc_tmp", "BoardDeleteHandler.deleteMessages()");
		if(ids == null || ids.isEmpty())
			return ERROR_NONE;

		try {
			// Mirrors deleteCalls, using removeMessageHistory.
			final boolean result = C2CallServiceMediator.getInstance().removeMessageHistory(ids);
			localDelete(ids);
			Ln.d("fc_tmp", "BoardDeleteHandler.deleteMessages() - success: %b", result);
			
			if(!result){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
				return ERROR_DELETE_ON_SERVER;
			}
			return ERROR_NONE;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_UNKNOWN;
		}
	}
	
	
	/********************************************
	 * helpers
	 ********************************************/
	private List<String> localDelete(IBaseFilter<SCBoardEventData, String> filter) throws SQLException{
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete()");
		final Dao<SCBoardEventData, String> dao = SCBoardEventData.Companion.dao();
		final QueryBuilder<SCBoardEventData, String> qb = dao.queryBuilder();
		// The filter fills in the where clause of this query builder, and the prepared statement
		// is logged before it runs.
		qb.setWhere(filter.filter(dao, qb.where()));
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - statement: %s", qb.prepareStatementString());
		final List<SCBoardEventData> items = dao.query(qb.prepare());
		if(items == null){
			Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.localDelete() - deletion from local database failed");
			return null;
		}
		
		// Three matching rows, for example, give a three-id list that serves both the local delete
		// and the caller's server request.
		final List<String> ids = new ArrayList<String>(items.size());
		for(SCBoardEventData b : items){
			ids.add(b.getId());
		}
		
		localDelete(ids);
		
		return ids;
		
	}
	
	
	/**
	 * Deletes by id in the board table, then rows with the same _id in the secure-message table,
	 * then multipart rows whose parent_id is one of the ids. Only after all three does it post
	 * SCBoardItemDeleteEvent with the list. The ids argument is returned as passed.
	 */
	private List<String> localDelete(List<String> ids) throws SQLException{
		/* (non-Javadoc)
		 * Delete items from local db
		 */
		final Dao<SCBoardEventData, String> dao = SCBoardEventData.Companion.dao();
		final DeleteBuilder<SCBoardEventData, String> deleteBuilder = 
			dao.deleteBuilder();
		deleteBuilder.where().in("_id", ids);
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - board statement: %s", deleteBuilder.prepareStatementString());
		final int boardResult = deleteBuilder.delete();
		// The remaining row count is read only for the log line below.
		final long boardCount = SCBoardEventData.Companion.dao().countOf();
		final DeleteBuilder<SCSecureMessageData, String> dmDelete = SCSecureMessageData.dao().deleteBuilder();
		dmDelete.where().in("_id", ids);
		dmDelete.delete();
		
		final DeleteBuilder<SCMultiPartData, Integer> multiPartDeleteBuilder = 
			SCMultiPartData.dao().deleteBuilder();
		// Multipart rows are matched by parent_id rather than _id, so the parts belonging to each
		// deleted board event go with it.
		multiPartDeleteBuilder.where().in("parent_id", ids);
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - multipart statement: %s", multiPartDeleteBuilder.prepareStatementString());
		final int multiPartResult = multiPartDeleteBuilder.delete();
		
		EventBus.getDefault().post(new SCBoardItemDeleteEvent(ids));
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - boardResult: %d, remaining: %d, multiPartResult: %d", boardResult, boardCount, multiPartResult);
		return ids;
	}

}
