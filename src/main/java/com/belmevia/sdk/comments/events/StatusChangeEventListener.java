/*
 * Reacts to connection status changes on a single background thread. Going offline sets the
 * "sc_connection_dirty" flag in GlobalPrefs to true. Going online calls handleOnline, which leaves
 * the preferences untouched.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;

public class StatusChangeEventListener extends BaseEventListener {
    
    // Properties
    private static StatusChangeEventListener    instance;
    
    // Constructor    
    private StatusChangeEventListener() { }
    
    private void handleOnline() {
        
    }
    
    /**
     * The flag is only ever set to true here; nothing in this class clears it back to false.
     */
    private void handleOffline() {
        Ln.d("fc_onlinestatus", "StatusChangeEventListener.handleOffline() - Set network dirty");
        GlobalPrefs.getInstance().putBoolean("sc_connection_dirty", true);
    }
    
    
    /**
     * Return the singleton instance
     */
    public static StatusChangeEventListener getInstance() {
        if (instance == null) {
            synchronized (StatusChangeEventListener.class) {
                if (instance == null) {
                    instance = new StatusChangeEventListener();
                }
            }
        }
        return instance;
    }
    
    @SCEventCallback(threadMode=SCThreadMode.SingleBackground)
    public synchronized void onEvent(final SCStatusChangeEvent evt) {
        Ln.d("fc_onlinestatus", "StatusChangeEventListener.onEvent() - event: %s", evt);

        // The value's isOnline result alone picks the branch, so every status that is not online
        // is handled as offline.
        if(evt.getValue().isOnline()) {
            handleOnline();
        } else {
            handleOffline();
        }
    }
}
