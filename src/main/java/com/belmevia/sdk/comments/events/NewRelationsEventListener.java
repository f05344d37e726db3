/*
 * Handles new-relations events on a single background thread. The event's list of ids replaces the
 * contents of the shared KeySet, and the same list is then handed to NewRelationsHandler. The
 * method is synchronized, so two events never interleave their clear-and-add steps on this
 * instance.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.NewRelationsHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCNewRelationsEvent;
import com.belmevia.sdk.upload.mode.KeySet;

public class NewRelationsEventListener extends BaseEventListener {
    
    // Properties
    private static NewRelationsEventListener instance;
    
    // Constructor    
    private NewRelationsEventListener() { }
    
        
    /**
     * Return the singleton instance
     */
    public static NewRelationsEventListener getInstance() {
        // Double-checked lazy creation: the outer check skips locking once the instance exists,
        // and the inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (NewRelationsEventListener.class) {
                if (instance == null) {
                    instance = new NewRelationsEventListener();
                }
            }
        }
        return instance;
    }
    
    @SCEventCallback(threadMode=SCThreadMode.SingleBackground)
    public synchronized void onEvent(final SCNewRelationsEvent evt) {
        Ln.d("fc_tmp", "NEW RELATIONS FOUND: %d", evt.getValue().size());
        // An empty list leaves the KeySet as it was, so only a non-empty event replaces the stored
        // ids; for example, ["a","b"] clears the old keys and adds both, while [] clears nothing
        // and adds nothing.
        if(evt.getValue().size() > 0) {
            KeySet.getInstance().clear();
        }
        for(String s : evt.getValue()) {
            KeySet.getInstance().add(s);
        }
        // The handler is called even when the list is empty.
        NewRelationsHandler.onNewRelations(evt.getValue());
    }
}
