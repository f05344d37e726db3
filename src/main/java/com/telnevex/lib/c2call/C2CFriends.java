/*
 * Holds C2CFriend entries in a fixed display order and looks them up by position, user id or
 * email. setFriends sorts named friends first, then those with only a first name, then the rest by
 * email, each in case-sensitive string order. All lookups scan that sorted array and return the
 * first match.
 */
package com.telnevex.lib.c2call;

import java.util.TreeMap;

public class C2CFriends {
	private C2CFriend[] friends;
	
	public C2CFriends(C2CFriend[] friends){
		setFriends(friends);
	}
	
	public C2CFriend[] getFriends() {
		return friends;
	}

	public void setFriends(C2CFriend[] friends) {
		if (friends == null){
			this.friends = null;
			return;
		}
		TreeMap<String, C2CFriend> sorted = new TreeMap<String, C2CFriend>();
		for (int i=0; i<friends.length; i++){
			C2CFriend friend = friends[i];
			if (friend.getName() != null){
				// Appending the input index gives friends with equal names distinct keys; with no
				// name or first name, a null email still produces a "3:null" key.
				sorted.put("1:" + friend.getName() + i, friend);
			}else  if (friend.getFirstName() != null){
				sorted.put("2:" + friend.getFirstName() + i, friend);
			}else{
				sorted.put("3:" + friend.getEmail() + i, friend);
			}
		}
	
		this.friends = sorted.values().toArray(new C2CFriend[0]);
	}

	public C2CFriend getFriend(int index) {
		if (index < size())
			return friends[index];
		else
			return null;
	}
	
	public C2CFriend getFriendForId(String id){
		if (size()== 0)
			return null;
		
		for (int i=0; i<size(); i++){
			if ((getFriend(i).getUserid()!=null) && (getFriend(i).getUserid().equals(id)))
				return getFriend(i);
		}
		return null;
	}
	
	public int getFriendIndexByUserID(String id){
		if (size()== 0)
			return -1;
		for (int i=0; i<size(); i++){
			if ((getFriend(i).getUserid()!=null) && (getFriend(i).getUserid().equals(id)))
				return i;
		}
		return -1;
	}
	
	/**
	 * Matching is exact and case-sensitive, and a null email argument never matches because
	 * equals(null) is false.
	 */
	public C2CFriend getFriendByEmail(String email){
		if (size()== 0)
			return null;
		
		for (int i=0; i<size(); i++){
			if ((getFriend(i).getEmail() !=null)&& (getFriend(i).getEmail().equals(email)))
				return getFriend(i);
		}
		return null;
	}
	
	public int size(){
		return (friends != null) ? friends.length : 0;
	}
}
