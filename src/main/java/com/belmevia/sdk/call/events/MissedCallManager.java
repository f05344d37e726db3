/*
 * Holds at most one pending incoming call (call id and user id) and, on commit, stores it as a
 * missed-call lookup record stamped with the current time. prepare replaces any earlier pending
 * call, and commit leaves it in place, so clear is what drops it. Every method is synchronized on
 * the singleton.
 */
package com.belmevia.sdk.call.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;

public class MissedCallManager {
	private static MissedCallManager instance = new MissedCallManager();
	
	public static MissedCallManager getInstance() {
		return instance;
	}
	
	private PendingIncomingCall pending;
	
	private MissedCallManager() {
		
	}
	
	public static final class PendingIncomingCall {
		String	callId;
		String	userId;
		
		public PendingIncomingCall(String callid, String userid) {
			this.callId = callid;
			this.userId = userid;
		}
		
		@Override
		public String toString() {
			return "PendingIncomingCall{" + "callid='" + callId + '\'' + ", userid='" + userId + '\'' + '}';
		}

	
	}	
	
	public synchronized void prepare(String callid, String userid) {
		pending = new PendingIncomingCall(callid, userid);
		Ln.e("fc_tmp", "MissedCallHandler.prepare() - data: %s", pending);
	}
	
	public synchronized boolean commit() {
		Ln.e("fc_tmp", "MissedCallHandler.commit() - data: %s", pending);
		
		// Both ids must be non-empty; a missing pending call or an empty id returns false and
		// stores nothing.
		if(pending == null || StringUtil2.anyEmpty(pending.callId, new String[]{pending.userId})) {
			Ln.e("fc_tmp", "* * * Warning: MissedCallHandler.commit() - invalid data -> nothing to commit!");
			return false;
		}
		
		try {
			// A storage failure is printed and reported as false.
			new SCMissedCallLookupData(pending.callId, pending.userId, System.currentTimeMillis()).getManager().store();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;	
	}

	public synchronized String getUserId() {
		return pending == null ? null : pending.userId;
	}
	
	public synchronized void clear() {
		pending = null;
	}
}
