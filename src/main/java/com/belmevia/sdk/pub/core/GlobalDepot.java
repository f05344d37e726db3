/*
 * Holds objects for the whole process in a static map keyed by UUID, wrapped with
 * Collections.synchronizedMap so each single get, put or remove call locks the map.
 */
package com.belmevia.sdk.pub.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalDepot {
	private static Map<UUID, Object> _depot = Collections.synchronizedMap(new HashMap<UUID, Object>());
	
	
	/**
	 * Drawn at random on each class load, so it never matches a key kept from an earlier process.
	 */
	public static final UUID KEY_LAST_PHOTO = UUID.randomUUID();
	
	public static void clear()   	   { _depot.clear(); 	}
	public static Object get(UUID key) { return _depot.get(key); }
	public static void put(UUID key, Object o) { _depot.put(key, o); }
	public static Object remove(UUID key) { return _depot.remove(key); }
	/**
	 * Stores under a fresh random key; the caller must keep the returned key to reach the object
	 * again.
	 */
	public static UUID put(Object o) {
		final UUID key = UUID.randomUUID();
		put(key, o);
		return key;
	}
}
