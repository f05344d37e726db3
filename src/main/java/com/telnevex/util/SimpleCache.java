/*
 * Map bounded to cacheSize entries, in insertion order. A put beyond the limit drops the earliest
 * entry, so with size 2, putting a, b and c keeps b and c.
 */
package com.telnevex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int _cacheSize;

	public SimpleCache(int cacheSize) {
		super(cacheSize);
		_cacheSize = cacheSize;
	}

	public int getCacheSize() {
		return _cacheSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > _cacheSize;
	}
}
