package com.belmevia.sdk.media2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Statuses of board events set locally (by the outgoing worker) that take precedence over the stored ones. */
public class EventCache {

    private static EventCache                   instance = new EventCache();
    private static final Map<String, Integer>   statusCache = new ConcurrentHashMap<String, Integer>();

    public static EventCache getInstance() {
        return instance;
    }

    public static Map<String, Integer> getStatusCache() {
        return statusCache;
    }

    public Integer getStatus(String id) {
        return id == null ? null : statusCache.get(id);
    }

    public void clear() {
        statusCache.clear();
    }
}
