/*
 * Carries a list of SCBroadcast objects as an event payload; the constructor sets it once and the
 * getter hands back that same reference, with no setter.
 */
package com.belmevia.sdk.pub.eventbus.events.pub;

import com.belmevia.sdk.pub.common.SCBroadcast;

import java.util.List;

public class SCBroadcastStatusEvent {
    // ==========================================================================
    // Fields
    // ==========================================================================
    protected List<SCBroadcast> broadcastList = null;


    // ==========================================================================
    // Constructors
    // ==========================================================================
    public SCBroadcastStatusEvent(List<SCBroadcast> broadcastList) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getBroadcastList; null is accepted as is.
        this.broadcastList = broadcastList;
    }

    // ==========================================================================
    // Getters / Setters
    // ==========================================================================
    public List<SCBroadcast> getBroadcastList() {
        return broadcastList;
    }
}
