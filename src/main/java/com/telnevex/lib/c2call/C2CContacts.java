/*
 * Holds C2CContact entries, reordered once on each set, with lookup by position or by user id.
 * Contacts with a name come first, then those with only a first name, then the rest by email, each
 * group in case-sensitive string order. Any index returned or accepted refers to this sorted
 * order, not the caller's input order.
 */
package com.telnevex.lib.c2call;

import java.util.TreeMap;

public class C2CContacts {
	private C2CContact[] contacts;
	
	public C2CContacts(C2CContact[] contacts){
		setFriends(contacts);
	}
	
	public C2CContact[] getFriends() {
		return contacts;
	}

	public void setFriends(C2CContact[] contacts) {
		if (contacts == null){
			this.contacts = null;
			return;
		}
		TreeMap<String, C2CContact> sorted = new TreeMap<String, C2CContact>();
		for (int i=0; i<contacts.length; i++){
			C2CContact contact = contacts[i];
			if (contact.getName() != null){
				// The loop index is appended so that two contacts with the same name get different
				// keys and neither replaces the other in the map.
				sorted.put("1:" + contact.getName() + i, contact);
			}else  if (contact.getFirstName() != null){
				sorted.put("2:" + contact.getFirstName() + i, contact);
			}else{
				sorted.put("3:" + contact.getEmail() + i, contact);
			}
		}
	
		this.contacts = sorted.values().toArray(new C2CContact[0]);
	}

	/**
	 * An index at or past size() yields null rather than an exception, which is also the result
	 * for every index when no array is set.
	 */
	public C2CContact getFriend(int index) {
		if (index < size())
			return contacts[index];
		else
			return null;
	}
	
	public C2CContact getFriendForId(String id){
		if (size()== 0)
			return null;
		
		for (int i=0; i<size(); i++){
			if ((getFriend(i).getUserid()!=null) && (getFriend(i).getUserid().equals(id)))
				return getFriend(i);
		}
		return null;
	}
	
	public int getContactIndexByUserID(String id){
		if (size()== 0)
			return -1;
		for (int i=0; i<size(); i++){
			if ((getFriend(i).getUserid()!=null) && (getFriend(i).getUserid().equals(id)))
				return i;
		}
		return -1;
	}
	
	public int size(){
		return (contacts != null) ? contacts.length : 0;
	}
}
