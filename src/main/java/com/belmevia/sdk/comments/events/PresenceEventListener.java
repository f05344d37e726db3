/*
 * Applies presence updates to the PresenceProvider and checks whether any id in the update has no
 * stored friend record. If one is missing, it asks the service mediator to refresh relation events
 * and the friend list. The status map goes first into the provider and then into the
 * unknown-friend check, which queries the friend table once per key until the first miss.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCPresenceEvent;
import com.belmevia.sdk.presence.PresenceProvider;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.Map;

public class PresenceEventListener extends BaseEventListener {
    
    // Properties
    private static PresenceEventListener    instance;
    
    // Constructor    
    private PresenceEventListener() { }
    
    /**
     * Returns true at the first key with no SCFriendData row, so for a map with keys "a" and "b"
     * where "a" is missing, the scan stops after one query. A null map gives false, and any
     * exception ends the scan with false after printing the trace.
     */
    private boolean hasUnknownFriends(Map<String, SCOnlineStatus> m) {
        if(m == null) return false;
        try {
            for(String key : m.keySet()) {
                final SCFriendData friendData = SCFriendData.dao().queryForId(key);
                if(friendData == null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Return the singleton instance
     */
    public static PresenceEventListener getInstance() {
        // Same double-checked creation as the other listeners: locking happens only while the
        // instance is still null.
        if (instance == null) {
            synchronized (PresenceEventListener.class) {
                if (instance == null) {
                    instance = new PresenceEventListener();
                }
            }
        }
        return instance;
    }
    
         
    @SCEventCallback(threadMode=SCThreadMode.SingleBackground)
    public void onEvent(SCPresenceEvent evt) {
        Ln.d("fc_tmp", "PresenceEventListener.onEvent() - evt: %s", evt);
        final Map<String, SCOnlineStatus> m = evt.getValue();
        // The event's map must be non-null, since size() is read here before any other use.
        Ln.d("fc_tmp","--------- PresenceEventListener - size: %d", m.size());
        PresenceProvider.getInstance().updateStatuses(m);
        
        // The statuses are pushed to the provider before this check, so they are applied whether
        // or not a refresh follows.
        final boolean newFriends = hasUnknownFriends(m);
        Ln.d("fc_tmp","--------- PresenceEventListener - new friends: %b", newFriends);
        if(newFriends) {
            C2CallServiceMediator.getInstance().refreshRelationEvents();
            C2CallServiceMediator.getInstance().refreshFriends();
        }
    }
}
