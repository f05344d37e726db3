/*
 * Receives incoming-call events from the core event bus, drops repeats of a call id, and hands
 * each call that can still be taken to a replaceable handler on a new thread. reset unsubscribes
 * the current instance and builds a new one that keeps the old handler. The call-id map is static,
 * so ids seen before a reset still count as duplicates.
 */
package com.belmevia.sdk.call.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.call.incoming.IIncomingCallHandler;
import com.belmevia.sdk.pub.call.incoming.SCIncomingCallHandler;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.video.VideoManager;

import java.util.concurrent.ConcurrentHashMap;

public class IncomingCallManager {
	private static IncomingCallManager		instance;
	private static String					LOCK		= "MUTEX";
	/**
	 * Used as a set of seen call ids; this class never removes entries, so it grows with each
	 * distinct id.
	 */
	private static ConcurrentHashMap<String, String>	callIds = new ConcurrentHashMap<String, String>();
	
	private IIncomingCallHandler handler;

	/**
	 * The old instance is disposed before the new one subscribes in its constructor; its handler
	 * is carried over, otherwise the new default handler stays.
	 */
	public static synchronized void reset() {
		IncomingCallManager i = null;
		boolean activate = false;
		if(instance != null) {
			i = instance;
			i.dispose();
			activate = true;
		}
		
		instance = new IncomingCallManager();
		if(activate) {
			instance.setHandler(i.handler);
		}
	}
	
	/**
	 * The unlocked first check lets later calls skip locking. Creation locks on the class, as
	 * reset does.
	 */
	public static IncomingCallManager getInstance() {
		if(instance != null)
			return instance;
				
		synchronized(IncomingCallManager.class) {
			if(instance == null) {
				instance = new IncomingCallManager();
			}
		}
		
		return instance;
	}
	
	private class IncomingCallTask extends Thread {
		private final SCIncomingCallEvent event;
		
		public IncomingCallTask(SCIncomingCallEvent event) {			
			this.event = event;
		}
		
		@Override
		public void run() {
			Ln.e("fc_tmp", "CallinHandler.onDataChanged() - Incoming Call");

			// Process the incoming call event
			final SCIncomingCallData data = new SCIncomingCallData();

			Ln.e("fc_tmp", "%s is calling." ,event.getUserid());
			// Video is reported only when the event asks for it and video is available.
			data.isVideoCall = event.isVideo() && VideoManager.isVideoAvailable();
			data.callerId = event.getUserid();
			data.sipCallId = event.getCallid();
			data.to = event.getTo();
			
			Ln.d("fc_tmp", "CallInHandler.onDataChanged() - data: %s", data);

			
			// A null handler passed to setHandler makes the call be dropped silently.
			if(handler != null) {
				handler.onIncomingCall(C2CallSdk.instance().getContext(), data);
				
			}

		}
	}
	
	@SCEventCallback(threadMode=SCThreadMode.SingleBackground, enableSingleRunGuard=true)
	public void onEvent(SCIncomingCallEvent evt) {
		// The check and the insert share the instance lock, so two deliveries of the same id
		// cannot both pass; events without an id are never deduplicated.
		synchronized (this) {
		Ln.e("fc_tmp", "CallinHandler.onEvent() - evt: %s", evt);
		if(evt.getCallid() != null) {
			if(callIds.get(evt.getCallid()) != null) {
				Ln.e("fc_tmp", "CallinHandler.onEvent() - event already seen!");
				return;
			}				
			callIds.put(evt.getCallid(), "true");
		} else {
			Ln.e("fc_tmp", "CallinHandler.onEvent() - No CallId!");
		}
		}
		
		// A separate thread runs the handler, so onEvent returns without waiting for it.
		if(evt.canTakeCall()) {
			IncomingCallTask t = new IncomingCallTask(evt);
			t.start();
			return;
		}
		
		Ln.e("fc_tmp", "CallinHandler.onEvent() - Call already expired!");
	}
	
	
	
	
	private IncomingCallManager() {
		this.handler = new SCIncomingCallHandler();
		try {
			// A failed subscribe is only printed, leaving an instance that receives no events.
			SCCoreFacade.instance().subscribe(this);
			Ln.d("fc_tmp", "CallinHandler.init()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void dispose() {
		Ln.d("fc_tmp", "CallinHandler.dispose()");
		SCCoreFacade.instance().unsubscribe(this);
	}

	public void setHandler(IIncomingCallHandler handler) {
		this.handler = handler;
	}
	
	
}
