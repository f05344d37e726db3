/*
 * Incoming call event holding the caller user id, a video flag and an optional recipient and call
 * id. The short constructor leaves recipient and call id null.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCIncomingCallEvent extends SCBaseEvent {
	private final String 	_userid;
	private final boolean	_isVideo;
	private      String		_callid;
	private      String 	_to;

	public SCIncomingCallEvent(SCEventSource source, String userid, boolean isVideo) {
		this(source, userid, null, null, isVideo);
	}
	/**
	 * Recipient comes before call id in the parameter list, the reverse of the field order.
	 */
	public SCIncomingCallEvent(SCEventSource source, String userid, String to, String callId, boolean isVideo) {
		super(source);
		_userid  = userid;
		_isVideo = isVideo;
		_callid  = callId;
		_to      = to;
	}

	/**
	 * Queries the SIP handler each time it is called rather than reading a stored value, so the
	 * answer can differ between calls on the same event.
	 */
	public boolean canTakeCall() {
		return SipMediator.getSipHandler().canTakeCall();
	}

	public String getCallid() {
		return _callid;
	}

	public String getTo() {
		return _to;
	}
	
	public String getUserid() {
		return _userid;
	}
	
	public boolean isVideo() {
		return _isVideo;
	}

	@Override
	public String toString() {
		return "SCIncomingCallEvent{" +
				"_userid='" + _userid + '\'' +
				", _isVideo=" + _isVideo +
				", _callid='" + _callid + '\'' +
				", _to='" + _to + '\'' +
				'}';
	}
}
