/*
 * Maps a fresh random UUID to a soft reference of each registered object, so the object can be
 * looked up by its id while the collector may still reclaim it under memory pressure.
 */
package com.belmevia.sdk.lib.util.pool;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class ObjectRegistry {
	private static HashMap<UUID, SoftReference<Object>> refs = new HashMap<UUID, SoftReference<Object>>();
	
	private static void put(UUID id, Object value){
		refs.put(id, new SoftReference<Object>(value));
	}
	
	/**
	 * Returns null for an unknown id; a returned reference's get() yields null once its object has
	 * been collected.
	 */
	public static SoftReference<Object> get(UUID id){
		return refs.get(id);
	}
	
	public static UUID register(Object value){
		UUID id = UUID.randomUUID();
		put(id, value);
		return id;
	}
}
