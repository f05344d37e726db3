/*
 * Keeps a record of group call ids already seen, in a Cache held by one eagerly created singleton.
 * markSeen reports whether an id is new and records it in the same synchronized step.
 */
package com.belmevia.sdk.groupcall;

import com.belmevia.sdk.cache.StringItemsProvider;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.storage.Cache;

/**
 * Remembers recently seen group call ids.
 */
public class GroupCallTracker extends StringItemsProvider<SCGroupCall> {
    private final static GroupCallTracker       instance = new GroupCallTracker();
    
    /**
     * Only the keys matter; every value is stored as null.
     */
    private final Cache<String, String>         seen;
    
    // Constructor
    private GroupCallTracker() {
        this.seen = new Cache<String, String>(32);
    }
    
    public static GroupCallTracker getInstance() {
        return instance;
    }


    /**
     * Returns true the first time an id is passed and false while it stays in the cache; for
     * example, markSeen("x") gives true and then false. The check and the put run under the
     * instance lock, so two threads cannot both see the same id as new.
     */
    public synchronized boolean markSeen(final String id) {
        if(seen.containsKey(id)) {
            return false;
        }
        else {
            seen.put(id, null);
            return true;
        }
    }
}
