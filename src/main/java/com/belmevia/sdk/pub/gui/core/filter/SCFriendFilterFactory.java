/*
 * Turns a search text and a bit mask into one AND-combined ORMLite filter over friend rows. create
 * tests each flag and passes the matching helper's filter through add, which drops nulls. A helper
 * that fails or has nothing to match therefore adds no condition. Most helpers append clauses when
 * the filter is applied, but the favorite and recent filters query their id lists once, at build
 * time, and reuse them.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.util.device.BitUtil;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCFriendFilterFactory {
	/**
	 * Bits for the mask given to create. Each set bit adds a condition and all of them are ANDed,
	 * so FLAG_GROUPS | FLAG_ONLINE (0x0C) keeps only online rows with usertype 2.
	 */
	public static final int FLAG_CONFIRMED 		= 0x01;
	public static final int FLAG_UNCONFIRMED 	= 0x01 << 1;
	public static final int FLAG_ONLINE 		= 0x01 << 2;
	public static final int FLAG_GROUPS 		= 0x01 << 3;
	public static final int FLAG_RECENT			= 0x01 << 4;
	public static final int FLAG_FAVORITES		= 0x01 << 5;
	public static final int FLAG_ALL_BUT_GROUPS	= 0x01 << 6;
	public static final int FLAG_BROADCASTS		= 0x01 << 7;
	
	public static final int FLAG_USER_AND_GROUP	= 0x01 << 8;
	public static final int FLAG_NOMEETING	= 0x01 << 9;
	public static final int FLAG_USERS	= 0x01 << 10;
	
	
	private SCFriendFilterFactory() {}

	
	public static IBaseFilter<SCFriendData, String> create(String query, int flags){
		Ln.d("fc_tmp", "SCFriendFilterFactory.create() - query: %s, mask: %s", query, Integer.toString(flags, 2));
		final SCAndFilter<SCFriendData, String> filter =  new SCAndFilter<SCFriendData, String>();
		

		if(!StringExtra.isNullOrEmpty(query))
			add(filter, createQueryFilter(query));
		
		// Confirmation is filtered only when exactly one of the two bits is set: 0x01 gives
		// confirmed = true, 0x02 gives confirmed = false, and both or neither add no condition.
		final boolean confirmedOnly = BitUtil.hasFlag(flags, FLAG_CONFIRMED);
		if(confirmedOnly != BitUtil.hasFlag(flags, FLAG_UNCONFIRMED))
			add(filter, createConfirmedilter(confirmedOnly));
		
		// FLAG_USERS, FLAG_GROUPS and FLAG_BROADCASTS select usertype 0, 2 and 4, and setting more
		// than one ANDs their equality checks together.
		if(BitUtil.hasFlag(flags, FLAG_USERS))
			add(filter, createEqFilter("usertype", 0));
		
		if(BitUtil.hasFlag(flags, FLAG_GROUPS))
			add(filter, createEqFilter("usertype", 2));
		
		if(BitUtil.hasFlag(flags, FLAG_BROADCASTS))
			add(filter, createEqFilter("usertype", 4));
	
		if(BitUtil.hasFlag(flags, FLAG_ONLINE))
			add(filter, createOnlineFilter());

		if(BitUtil.hasFlag(flags, FLAG_ALL_BUT_GROUPS))
			add(filter,  createNEqFilter("usertype", 2, 4));

		if(BitUtil.hasFlag(flags, FLAG_USER_AND_GROUP)){
			add(filter, createNEqFilter("usertype", 4));
			add(filter, createNoMeetingsFilter());
		}

		if(BitUtil.hasFlag(flags, FLAG_FAVORITES))
			add(filter, createFavoriteFilter());
		
		if(BitUtil.hasFlag(flags, FLAG_RECENT))
			add(filter, createRecentFilter(10));
		
		if(BitUtil.hasFlag(flags, FLAG_NOMEETING))
			add(filter, createNoMeetingsFilter());
		
		return filter;
	}
	
	/**
	 * Adds filter to col only when both are non-null and reports whether it did.
	 * createQueryFilter, createFavoriteFilter and createRecentFilter can all return null.
	 */
	private static boolean add(SCAndFilter<SCFriendData, String> col, IBaseFilter<SCFriendData, String> filter){
		if(col != null && filter != null){
			col.add(filter);
			return true;
		}
		
		return false;
	}
	
	public static IBaseFilter<SCFriendData, String> createQueryFilter(final String query){
		if(StringExtra.isNullOrEmpty(query))
			return null;
		
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				// firstname, lastname and dipslay_name match as prefixes while email matches
				// anywhere, all ORed. Query "jo" gives 'jo%' for the names and '%jo%' for email.
				return where
						.like("firstname", query+"%")
						.or()
						.like("lastname", query+"%")
						.or()
						.like("email", "%"+query+"%")
						.or()
						.like("dipslay_name", query+"%")
						;
						
			}
		};

		return filter;
	}
	
	/**
	 * Each value adds an eq clause, and one or(n) after the loop joins them, n being the number of
	 * extras plus one; the or call is outside the loop body. With no extras the array is empty,
	 * not null, so or(1) runs.
	 */
	public static <T> IBaseFilter<SCFriendData, String> createEqFilter(final String col, final T value, final T... otherValues){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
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
	
	public static IBaseFilter<SCFriendData, String> createConfirmedilter(final boolean confirmed){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				return where.eq("confirmed", confirmed);
			}
			
		};

		return filter;
	}	
	
	public static <T> IBaseFilter<SCFriendData, String> createNEqFilter(final String col, final T value, final T... otherValues){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				// Each extra value is ANDed as another ne clause, so a row must differ from every
				// value.
				Where<SCFriendData, String> res =  where.ne(col, value);
				if(otherValues != null){
					for(T val: otherValues){
						res.and().ne(col, val);
					}
				}
				return res;
			}
		};

		return filter;
	}
	
	public static <T> IBaseFilter<SCFriendData, String> createNoMeetingsFilter(){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				// Tests meeting <> true instead of equality with false.
				return where.ne("meeting", true);
			}
		};

		return filter;
	}
	
	public static <T> IBaseFilter<SCFriendData, String> createOnlineFilter(){
		IBaseFilter<SCFriendData, String> filter =  new SCBaseFilter<SCFriendData, String>() {

			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				// Online rows are those whose status equals the value of either Online or
				// OnlineVideo.
				return where
						.eq("status", SCOnlineStatus.Online.value())
						.or()
						.eq("status", SCOnlineStatus.OnlineVideo.value());
			}
		};

		return filter;
	}
	
	//Note, that this filter is based on favorite data
	//and not friend contacts
	private static IBaseFilter<SCFriendData, String> createFavoriteFilter(){
		// Favorite ids are read once, when the filter is built, so later favorite changes are not
		// seen by this instance. An exception is printed and leaves the list as filled so far,
		// possibly empty.
		final List<String> favIds = new ArrayList<String>();
		try{
			List<SCFavoriteData> favorites = SCFavoriteData.dao().queryForEq("is_favorite", true);
			// A null result yields no filter, which add then skips.
			if(favorites == null)
				return null;
			
			for(int i = 0; i < favorites.size(); ++i){
				favIds.add(favorites.get(i).getId());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		IBaseFilter<SCFriendData, String> filter = new SCBaseFilter<SCFriendData, String>() {
			
			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				return where.in("_id", favIds);
			}
		};

		return filter;
	}
	
	private static IBaseFilter<SCFriendData, String> createRecentFilter(int recentCount){
		final List<String> recentIds = new ArrayList<String>();
		try{
			Dao<SCBoardEventData, String> dao = SCBoardEventData.Companion.dao();
			QueryBuilder<SCBoardEventData, String> qb = dao.queryBuilder();
			List<SCBoardEventData> results = null;
			QueryBuilder<SCBoardEventData, String> qb2 = qb.selectColumns(SCBoardEventData.PROJECTION_ALL);
			// Groups board events by contact, orders the groups by their latest timevalue and
			// keeps the first recentCount, giving up to that many most recent contacts.
			qb2
				.orderByRaw("MAX(timevalue) DESC")
				.limit((long)recentCount)
				.groupBy("contact");
			
			PreparedQuery<SCBoardEventData> stmt = qb.prepare();
			results = dao.query(stmt);
			
			if(results == null){
				return null;
			}
			else{
				for(int i = 0; i < results.size(); ++i){
					SCBoardEventData event = results.get(i);
					// The friend id comes from each event's manager, and events without one are
					// skipped.
					String id = event.getManager().getFriendId();
					if(id != null)
						recentIds.add(id);
				}
			}
			
		}
		catch(Exception e){
			// The filter is still built with whatever ids were collected before the failure.
			e.printStackTrace();
		}
		
		
		IBaseFilter<SCFriendData, String> filter = new SCBaseFilter<SCFriendData, String>() {
			
			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				return where.in("_id", recentIds);
			}
		};

		return filter;
	}

}
