/*
 * Listens on the core facade's event bus for custom events and refreshes the board when a recall
 * event arrives. Events are handled only between subscribe() and unsubscribe().
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCCustomEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class SCCustomEventHandler {
	public static final String SCEVNT_RECALL = "SCEVNT_RECALL";
    private static SCCustomEventHandler __instance = new SCCustomEventHandler();
    public static SCCustomEventHandler instance() { return __instance; }
    private SCCustomEventHandler() {}

    public void subscribe() {
        SCCoreFacade.instance().subscribe(this);
    }

    public void unsubscribe() {
    	SCCoreFacade.instance().unsubscribe(this);
    }

	
    @SCEventCallback private void onEvent(final SCCustomEvent evt) {
        Ln.d("fc_tmp", "SCCustomEventHandler.onEvent() - evt: %s", evt);

        // Names are compared ignoring case; other custom events are only logged.
        if(SCEVNT_RECALL.equalsIgnoreCase(evt.getEventName())) {
            SCCoreFacade.instance().updateBoard();
        }
    }

}
