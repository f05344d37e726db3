/*
 * Keeps one eagerly created instance that answers online state from the sticky status event held
 * by the default event bus, and offers static connection checks that take a context.
 */
package com.belmevia.sdk.runtime;

import android.content.Context;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class ConnectionGuard {

	private static ConnectionGuard instance = new ConnectionGuard();

	private ConnectionGuard() {

	}

	public static ConnectionGuard getInstance() {
		return instance;
	}

	@SCEventCallback(isSticky = true)
	private void onEvent(SCStatusChangeEvent evt){
		Ln.d("fc_tmp", "ConnectionGuard.onEvent() - evt: %s", evt);
	}

	public boolean isOnline(){
		SCStatusChangeEvent status = null;
		status = EventBus.getDefault().getStickyEvent(SCStatusChangeEvent.class);
		// Online only when a status event has been posted as sticky and its value is Online;
		// before any such event the result is false.
		return status != null && status.getValue() == SCOnlineStatus.Online;
	}

	public void stop() {
		Ln.d("fc_onlinestatus", "ConnectionGuard.stop()");
		SCCoreFacade.instance().unsubscribe(this);
	}

	public static boolean isConnected(Context context) {
		// Delegates with a null handler.
		return checkConnection(context, null);
	}

	public static boolean checkConnection(Context context, Handler handler) {
		return false;
	}
}
