/*
 * Turns a user id, a search text and a bit mask into one AND-combined ORMLite filter over board
 * events. create checks each flag in a fixed order and adds the sub-filter that the matching
 * static helper builds. Each helper returns an anonymous filter whose filter method appends
 * clauses to the Where it is given. Some helpers run an extra query or read the missed-call lookup
 * and the keyed set store when the filter is applied, not when it is built.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.cache.store.KeyedSetStore;
import com.belmevia.sdk.lib.util.device.BitUtil;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SCBoardFilterFactory {
	/**
	 * Values of the type column: the CallIn/CallOut pair selects calls and the
	 * MessageIn/MessageOut pair selects messages.
	 */
	public static final String MESSAGE_TYPE_MSG_IN 	= "MessageIn";
	public static final String MESSAGE_TYPE_MSG_OUT	= "MessageOut";
	public static final String MESSAGE_TYPE_CALL_IN = "CallIn";
	public static final String MESSAGE_TYPE_CALL_OUT= "CallOut";

	/**
	 * Bits for the mask passed to create. Every set bit adds one more condition, and all of them
	 * are joined with AND. Example: FLAG_FILTER_IMAGES | FLAG_FILTER_CALLS = 0x11 requires media
	 * type Image and a call type at the same time.
	 */
	public static final int FLAG_FILTER_IMAGES		= 0x01;
	public static final int FLAG_FILTER_VIDEOS		= 0x01 << 1;
	public static final int FLAG_FILTER_LOCATIONS	= 0x01 << 2;
	public static final int FLAG_FILTER_AUDIO		= 0x01 << 3;
	public static final int FLAG_FILTER_CALLS		= 0x01 << 4;
	public static final int FLAG_FILTER_MISSED		= 0x01 << 5;
	public static final int FLAG_FILTER_MESSAGES	= 0x01 << 6;
	
	/**
	 * NOMEETINGS and NOBROADCASTS each add their own column check in create, and are also passed
	 * to createMessageFilter when FLAG_FILTER_MESSAGES is set.
	 */
	public static final int FLAG_FILTER_MISSED_CALLS= 0x01 << 7;
	public static final int FLAG_FILTER_NOMEETINGS	= 0x01 << 8;
	public static final int FLAG_FILTER_NOBROADCASTS= 0x01 << 9;
	public static final int FLAG_FILTER_NOCOMMENTS = 0x01 << 10;
	

	

	private SCBoardFilterFactory() {}
	
	public static IBaseFilter<SCBoardEventData, String> create(String userId, String query, int flags){
		Ln.e("fc_tmp", "SCBoardFilterFactory.create() - userid: %s, query: %s, filterMask: %s, isMissedCallFilter: %b", userId, query, Integer.toString(flags, 2), BitUtil.hasFlag(flags, FLAG_FILTER_MISSED_CALLS));
		final SCAndFilter<SCBoardEventData, String> filter =  new SCAndFilter<SCBoardEventData, String>();
		
		// The user id and query are checked before any flag, so their clauses come first in the
		// AND chain; a null or empty value adds nothing.
		if(!StringExtra.isNullOrEmpty(userId))
			filter.add(createEqFilter("userid", userId));
		
		if(!StringExtra.isNullOrEmpty(query))
			filter.add(createQueryFilter(query));
		
		if(BitUtil.hasFlag(flags, FLAG_FILTER_IMAGES))
			filter.add(createMediaFilter(SCRichMessageType.Image));
		if(BitUtil.hasFlag(flags, FLAG_FILTER_VIDEOS))
			filter.add(createMediaFilter(SCRichMessageType.Video));
		if(BitUtil.hasFlag(flags, FLAG_FILTER_LOCATIONS))
			filter.add(createMediaFilter(SCRichMessageType.Location));
		if(BitUtil.hasFlag(flags, FLAG_FILTER_AUDIO))
			filter.add(createMediaFilter(SCRichMessageType.Audio));
		// Calls match either type because the varargs form of createEqFilter ORs CallIn and
		// CallOut.
		if(BitUtil.hasFlag(flags, FLAG_FILTER_CALLS))
			filter.add(createMessageTypeFilter(MESSAGE_TYPE_CALL_IN, MESSAGE_TYPE_CALL_OUT));
		if(BitUtil.hasFlag(flags, FLAG_FILTER_MESSAGES)){
			filter.add(createMessageFilter(BitUtil.hasFlag(flags, FLAG_FILTER_NOBROADCASTS), BitUtil.hasFlag(flags, FLAG_FILTER_NOMEETINGS)));
		}
		if(BitUtil.hasFlag(flags, FLAG_FILTER_MISSED_CALLS)){
			filter.add(createMissedCallFilter());
		}
		if(BitUtil.hasFlag(flags, FLAG_FILTER_MISSED)){
			filter.add(createMissedFilter());
		}
		if(BitUtil.hasFlag(flags, FLAG_FILTER_NOCOMMENTS)){
			filter.add(createNoCommentsFilter());
		}
		if(BitUtil.hasFlag(flags, FLAG_FILTER_NOMEETINGS)){
			Ln.e("fc_tmp", "SCBoardFilterFactory.create() - Filter FLAG_FILTER_NOMEETINGS");
			filter.add(createNoMeetingsFilter());
		}
		if(BitUtil.hasFlag(flags, FLAG_FILTER_NOBROADCASTS)){
			Ln.e("fc_tmp", "SCBoardFilterFactory.create() - Filter FLAG_FILTER_NOBROADCASTS");
			filter.add(createNoBroadcastsFilter());
		}
		// With no id, no query and no flags the composite is empty and passes the Where through
		// unchanged.
		return filter;
	}
	

	/**
	 * Returns null for an empty query, so callers must check the text before adding it to a
	 * composite, as create does.
	 */
	public static IBaseFilter<SCBoardEventData, String> createQueryFilter(final String query) {
		if(StringExtra.isNullOrEmpty(query))
			return null;
		
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				// Runs a separate query on the secure message table every time the filter is
				// applied, collecting the ids of messages whose text contains the query anywhere.
				List<SCSecureMessageData> messages = SCSecureMessageData.dao().queryBuilder().where().like("text", "%"+query+"%").query();
				List<String> messageIds = new ArrayList<String>(messages.size());
				
				for(SCSecureMessageData data : messages){
					messageIds.add(data.getId());
				}
				
				// A row matches when its description contains the query or its id is one of those
				// message ids. For query "hi" this gives description LIKE '%hi%' OR _id IN (ids).
				return where
						.like("description", "%"+query+"%")
						.or()
						.in("_id", messageIds);
			}
		};

		return filter;
	}
	
	/**
	 * Each value adds an eq clause, and a single or(n) after the loop joins them, with n one more
	 * than the number of extras; the or call sits outside the loop body despite its indentation.
	 * Example: type with CallIn and CallOut gives two eq clauses and or(2). Without extras the
	 * varargs array is empty rather than null, so or(1) still runs.
	 */
	public static <T> IBaseFilter<SCBoardEventData, String> createEqFilter(final String col, final T value, final T... otherValues){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				where.eq(col, value);
				
				if(otherValues != null){
					for(T val : otherValues)
						where.eq(col, val);
								where.or(otherValues.length + 1);
				}
				return where;
			}
			
		};

		return filter;
	}	

	// the two flags are not evaluated by this filter
	public static <T> IBaseFilter<SCBoardEventData, String> createEqFilter(final String col, final boolean not, boolean not2, final T value, final T... otherValues){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				where.eq(col, value);
				
				if(otherValues != null){
					for(T val : otherValues)
						where.eq(col, val);
								where.or(otherValues.length + 1);
				}
				return where;
			}
			
		};

		return filter;
	}	
	
	public static IBaseFilter<SCBoardEventData, String> createMediaFilter(final SCRichMessageType type){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				// Compares media_type with the numeric value of the rich message type, so each
				// media flag in create adds one exact match.
				return where.eq("media_type", type.intValue());
			}
			
		};

		return filter;
	}
	
	public static IBaseFilter<SCBoardEventData, String> createMessageTypeFilter(final String type, final String ... othertypes){
		return createEqFilter("type", type, othertypes);
	}

	
	public static <T> IBaseFilter<SCBoardEventData, String> createNEqFilter(final String col, final T value){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(Dao<SCBoardEventData, String> dao, Where<SCBoardEventData, String> where) throws SQLException {
				return where.ne(col, value);
			}
		};

		return filter;
	}
	
	// the broadcast and meeting flags are not evaluated by this filter
	public static <T> IBaseFilter<SCBoardEventData, String> createMessageFilter(final boolean noBroadcasts, final boolean noMeetings){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				// The fluent eq-or-eq forms one OR clause, so it counts as a single term inside
				// the enclosing AND.
				Where<SCBoardEventData, String> res = where
							.eq("type", MESSAGE_TYPE_MSG_IN)
							.or()
							.eq("type", MESSAGE_TYPE_MSG_OUT);
				return res;
			}
			
		};

		return filter;
	}
	
	public static IBaseFilter<SCBoardEventData, String> createUserTypeFilter(int userType){
		return createEqFilter("usertype", userType);
	}
	
	public static<T> IBaseFilter<SCBoardEventData, String> createMissedCallFilter(){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				// Missed-call ids are fetched from the lookup manager each time the filter runs,
				// and a row must also be an incoming call with duration 0.
				List<String> ids = SCMissedCallLookupManager.getMissedCallIds();
				return where
						.eq("duration", 0)
						.and()
						.eq("type", SCBoardFilterFactory.MESSAGE_TYPE_CALL_IN)
						.and()
						.in("_id", ids);
			}
		};

		return filter;
	}

	// missed incoming calls or incoming messages whose ids are in the keyed set store
	public static<T> IBaseFilter<SCBoardEventData, String> createMissedFilter(){
		IBaseFilter<SCBoardEventData, String> filter =  new SCBaseFilter<SCBoardEventData, String>() {

			@Override
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {
				// Both id sources are read on every call. w1 and w2 are clauses on the same where,
				// and or(w1, w2) joins the two branches into one condition.
				List<String> ids = SCMissedCallLookupManager.getMissedCallIds();
				Set<String> set = KeyedSetStore.getInstance().getAll();
								
				Where<SCBoardEventData, String> w1 = where
						.eq("duration", 0)
						.and()
						.eq("type", SCBoardFilterFactory.MESSAGE_TYPE_CALL_IN)
						.and()
						.in("_id", ids);

				Where<SCBoardEventData, String> w2 = where.eq("type", SCBoardFilterFactory.MESSAGE_TYPE_MSG_IN)
						.and()
						.in("_id", set);
				
				
				return where.or(w1, w2);

			}
		};

		return filter;
	}
	
	public static IBaseFilter<SCBoardEventData, String> createNoBroadcastsFilter(){
		return createEqFilter("broadcast", false);
	}
	
	public static IBaseFilter<SCBoardEventData, String> createNoMeetingsFilter(){
		return createEqFilter("meeting", false);
	}
	
	public static<T> IBaseFilter<SCBoardEventData, String> createNoCommentsFilter(){
		// Excludes rows whose usertype equals 6 with a single ne clause.
		return createNEqFilter("usertype", 6);
	}
}
