/*
 * Call status event for a user with an explicit source. User and status are final. The call id and
 * the remote-cancel and group-video-full flags are filled in afterwards through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;

public class SCCallEvent extends SCBaseEvent {
	private final String 		_userid;
	private String				callId			= null;
	private final SCCallStatus _status;
	private boolean				_isRemoteCancelled;
	private boolean				_isGroupVideoFull;
	
	public SCCallEvent(SCEventSource source, String userid, SCCallStatus status) {
		super(source);
		_userid = userid;
		_status = status;
		
		// Logs at error level after both fields are assigned, so the line shows user and status,
		// while the call id is always null and both flags false at this point.
		Ln.e("fc_tmp", "SCCallEvent: " + this.toString());
	}

	public String getCallId() {
		return callId;
	}

	public SCCallStatus getStatus() {
		return _status;
	}

	public String getUserid() {
		return _userid;
	}
	
	public boolean isGroupVideoFull() {
		return _isGroupVideoFull;
	}

	public boolean isRemoteCancelled() {
		return _isRemoteCancelled;
	}
	
	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setGroupVideoFull(boolean isGroupVideoFull) {
		_isGroupVideoFull = isGroupVideoFull;
	}

	public void setRemoteCancelled(boolean isRemoteCancelled) {
		_isRemoteCancelled = isRemoteCancelled;
	}

	/**
	 * The group-video-full flag is not included.
	 */
	@Override
	public String toString() {
		return "SCCallEvent [_userid=" + _userid + ", _callId=" + callId
				+ ", _status=" + _status + ", remoteCancelled=" + isRemoteCancelled() +  ", getSource()=" + getSource() + "]";
	}
}
