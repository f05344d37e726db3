/*
 * Carries an online status per key from the SIP source under the Presence type.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCOnlineStatus;

import java.util.HashMap;
import java.util.Map;

public class PresenceEvent extends SCEvent {
    Map<String, SCOnlineStatus> _onlineStatusMap;
    
    public PresenceEvent(Map<String, SCOnlineStatus> stati){
    	super(C2CallEventType.Presence, SCEventSource.SIP);
    	// Copies the map so later changes by the sender do not show here; a null map makes the
    	// HashMap copy throw NullPointerException.
    	_onlineStatusMap = new HashMap<String, SCOnlineStatus>(stati);
    }
    
    public Map<String, SCOnlineStatus> getOnlineStatusMap() {
		return _onlineStatusMap;
	}


}
