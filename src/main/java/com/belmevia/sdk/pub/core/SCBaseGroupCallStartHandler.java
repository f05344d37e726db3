/*
 * Connects the event bus to IGroupCallStartHandler: subscribe() registers this instance with
 * SCCoreFacade, and each SCGroupCallStartedEvent handled by onEvent, marked for main-thread
 * delivery, is forwarded to onGroupCallStarted with the SDK context and the event's value as pin.
 * unsubscribe() passes the same instance back to the facade. Subclasses supply only
 * onGroupCallStarted.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallStartedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public abstract class SCBaseGroupCallStartHandler implements IGroupCallStartHandler 
{
	
	public SCBaseGroupCallStartHandler()
	{
		
	}
	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCGroupCallStartedEvent evt)
	{
		Ln.d("fc_tmp", "SCBaseGroupCallStartHandler.onEvent() - evt: %s", evt);
		// The boolean result of onGroupCallStarted is dropped here.
		onGroupCallStarted(C2CallSdk.context(), evt.getValue());
		
	}

	@Override
	public abstract boolean onGroupCallStarted(Context context, String pin);

	public void subscribe() 
	{
		SCCoreFacade.instance().subscribe(this);
		
	}
	
	public void unsubscribe() 
	{
		SCCoreFacade.instance().unsubscribe(this);
		
	}
}
