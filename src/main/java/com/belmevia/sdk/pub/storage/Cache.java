/*
 * Map with a fixed capacity: after each insert, removeEldestEntry drops the oldest entry once size
 * exceeds the constructor's size.
 */
package com.belmevia.sdk.pub.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A hash map storage implementation with specified capacity
 */
public class Cache<K,V> extends LinkedHashMap<K,V> {
    private static final long serialVersionUID = 1L;
    private final int cacheSize;

    public Cache(int size) {
        // Insertion order, not access order, so reads alone do not change which entry is eldest.
        super(size);
        this.cacheSize = size;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return size() > cacheSize;
    }
}
