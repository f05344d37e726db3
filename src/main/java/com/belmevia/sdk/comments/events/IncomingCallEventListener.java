/*
 * Tracks incoming calls so their notifications can be cleared and missed calls reported. Each
 * incoming call event queues its call id and prepares the missed call manager. A later hang-up
 * status cancels the notification of every queued id. A call cancelled by the remote side commits
 * the manager, records a missed call when the commit reports one, and shows a missed call
 * notification. Both handlers run on a single background thread.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.call.events.MissedCallManager;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingCallEvent;
import com.belmevia.sdk.pub.notifictaions.SCMissedCallNotification;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An event listener that handles incoming call and call status events,
 * cancels pending call notifications and reports missed calls
 *
 *
 */
public class IncomingCallEventListener extends BaseEventListener {
	private static IncomingCallEventListener instance;

	/**
	 * A concurrent queue lets the hang-up handler remove ids while iterating, without a
	 * ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<String> pendingCallIds = new ConcurrentLinkedQueue<String>();

	/**
	 * The implicit super() call still registers this instance with the event bus.
	 */
	private IncomingCallEventListener(){
		Ln.e("fc_tmp", "IncomingCallEventListener()");
	}


	private void notifyMissedCall(String userId, SCEventSource src){
		final boolean isMissed = MissedCallManager.getInstance().commit();
		final String _userid = MissedCallManager.getInstance().getUserId();

		Ln.e("fc_tmp", "IncomingCallEventListener.notifiymissedCall() - userid: %s/%s, isMissed: %b", userId, _userid, isMissed);

		// The user id kept by the manager since prepare takes precedence over the one from the
		// event, whenever it is present.
		if(_userid != null){
			userId = _userid;
		}



		// A missed call is recorded only for a committed miss with a non-empty user id. The
		// notification below is shown in either case.
		if(isMissed && !StringUtil2.isEmpty(userId)){
			SCMissedCallManager.missedCall(userId);
		}
		showMissedCallNotification(userId, src);
	}

	public static IncomingCallEventListener getInstance(){
		if(instance == null){
			synchronized (IncomingCallEventListener.class) {
				if(instance == null){
					instance = new IncomingCallEventListener();
				}
			}
		}
		return instance;
	}

	@SCEventCallback(threadMode = SCThreadMode.SingleBackground)
	public void onEvent(SCIncomingCallEvent evt){
		Ln.e("fc_tmp", "IncomingCallEventListener.onEvent() - evt: %s", evt);

		// Calls without an id are not queued, but they are still passed to prepare.
		final String callid  = evt.getCallid();
		if(callid != null){
			Ln.e("fc_tmp", "IncomingCallEventListener.onEvent() - Adding callid: " + callid);
			pendingCallIds.add(callid);
		}

		MissedCallManager.getInstance().prepare(evt.getCallid(), evt.getUserid());
	}

	private void showMissedCallNotification(String userid, SCEventSource src){
		Ln.e("fc_tmp", "IncomingCallEventListener.notifiymissedCall() - userid: %s", userid);
		SCMissedCallNotification not = C2CallSdk.notificationFactory().createMissedCallNotification(userid, src);
		C2CallSdk.notifier().onMissedCallNotification(C2CallSdk.context(), not);
	}

	@SCEventCallback(threadMode = SCThreadMode.SingleBackground)
	public void onEvent(SCCallEvent evt){
		Ln.d("fc_tmp", "IncomingCallEventListener.onEvent() - evt: %s", evt);
		// Any hang-up clears every queued id, not only the id of the call that ended.
		if(evt.getStatus() == SCCallStatus.Hungup && !pendingCallIds.isEmpty()){
			for(String callId : pendingCallIds){
				Ln.d("fc_tmp", "IncomingCallEventListener.onEvent() - cancel CallNotification: " + callId);
				C2CallSdk.notifier().cancelNotification(C2CallSdk.context(), callId);
				pendingCallIds.remove(callId);
			}
		}

		// Only remote cancellation leads to missed call handling, whatever the status checked
		// above.
		if(evt.isRemoteCancelled()){
			Ln.d("fc_tmp", "IncomingCallEventListener.onEvent() - handleMissedCall:", evt.getCallId());
			notifyMissedCall(evt.getUserid(), evt.getSource());
		}
	}
}
