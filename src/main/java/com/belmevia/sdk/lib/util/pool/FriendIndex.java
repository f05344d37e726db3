/*
 * Keeps lookup sets of friend ids and of non-empty friend emails, filled by rebuild from a friend
 * list and queried by containsEmail. Both sets are synchronized sorted sets, so each add or lookup
 * is locked on its own, but a reader can see them half filled during a rebuild.
 */
package com.belmevia.sdk.lib.util.pool;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FriendIndex{
	private static final FriendIndex instance = new FriendIndex();
	
	private final Set<String> ids;
	private final Set<String> emails;
	
	private FriendIndex(){
		ids = Collections.synchronizedSet(new TreeSet<String>());
		emails = Collections.synchronizedSet(new TreeSet<String>());
	}
	
	public static FriendIndex getInstance(){
		return instance;
	}
	
	/**
	 * Clears both sets first, so a null list leaves the index empty; duplicate ids or emails
	 * collapse into one entry.
	 */
	public void rebuild(List<SCFriendData> friends){
		ids.clear();
		emails.clear();
		if(friends == null){
			return;
		}
		for(Iterator<SCFriendData> it = friends.iterator(); it.hasNext(); ){
			SCFriendData friend = it.next();
			ids.add(friend.getId());
			if(!StringExtra.isNullOrEmpty(friend.getEmail())){
				emails.add(friend.getEmail());
			}
		}
	}
	
	/**
	 * Null or empty input gives false without touching the set; matching uses String ordering, so
	 * it is exact and case-sensitive.
	 */
	public boolean containsEmail(String email){
		if(StringExtra.isNullOrEmpty(email)){
			return false;
		}
		return emails.contains(email);
	}
}
