/*
 * Keeps a process-wide map from string keys to sets of string values, shared through getInstance.
 * Every accessor synchronizes on the store, so add, contains and getAll see a consistent map.
 * getAll returns a new set that merges the values under every key, so changing the result leaves
 * the stored sets untouched.
 */
package com.belmevia.sdk.cache.store;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyedSetStore {

	private static final KeyedSetStore instance = new KeyedSetStore();
	private final Map<String, Set<String>> entries = new HashMap<String, Set<String>>();

	public KeyedSetStore() {
		
	}
	
	public static KeyedSetStore getInstance(){
		return instance;
	}
	
	public synchronized void add(String key, String value){
		// Null keys are ignored. A null value is still stored, because HashSet accepts null.
		if(key == null)
			return;
		Set<String> data = entries.get(key);
		if(data == null){
			data = new HashSet<String>();
			entries.put(key, data);
		}
		data.add(value);
	}
	
	public synchronized boolean contains(String key, String value){
		if(key == null)
			return false;
		Set<String> data = entries.get(key);
		return data != null ? data.contains(value) : false;
	}
	
	public synchronized Set<String> getAll(){
		Set<String> ret = new HashSet<String>();
		Iterator<String> itr = entries.keySet().iterator();
		while(itr.hasNext()){
			Set<String> data = entries.get(itr.next());
			ret.addAll(data);
		}
		return ret;
	}
}
