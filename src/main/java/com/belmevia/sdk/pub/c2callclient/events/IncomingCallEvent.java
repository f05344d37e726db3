/*
 * Describes an incoming call or its hang-up, and tracks in a mask which data fields a sender has
 * filled in. The setters for To, CallId, UserId, Time and HungUp store the value and add the
 * matching flag, so listeners should check isValid before trusting a getter, since unset fields
 * keep their defaults of null, 0 or false. The fixed name, video, push and remote-cancel setters
 * record no flag. Two constructors cover the common cases: a new call with time, caller and call
 * id, or a hang-up with its cancel state.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.EnumSet;

/**
 * C2CallEvent to signal incoming call.
 */
public class IncomingCallEvent extends SCEvent {
	/**
	 * ValidContent denotes the available data fields
	 */
	
	
	public static enum ValidContent {
		/**
		 * the recipient's user info
		 */
		To, 
		/**
		 * the call identifier
		 */
		CallId, 
		/**
		 * the caller's user info
		 */
		UserId, 
		/**
		 * the time of the call
		 */
		Time,
		/**
		 * is it a hang up or regular call
		 */
		HungUp
	}
	


	private String _to;
	private String _userid;
	private String _callid;
	private String _fixedName;
	private long _time;
	private boolean _hungUp;
	private boolean _useVideo = false;
	private boolean _isPushCall = false;
	private boolean _isRemoteCanceled = false;

	/**
	 * Starts empty and flags are only ever added, so setting a field, even to null, leaves it
	 * marked valid for the life of the event.
	 */
	private EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);
	

	public String getCallid() {
		return _callid;
	}

	public String getFixedName() {
		return _fixedName;
	}

	public long getTime() {
		return _time;
	}
	
	public String getTo(){
	    return _to;
	}   
	public String getUserid() {
		return _userid;
	}

	public boolean isHungUp() {
		return _hungUp;
	}
	
	public boolean isPushCall(){
		return _isPushCall;
	}
	
	public boolean isRemoteCanceled() {
		return _isRemoteCanceled;
	}

	public boolean isValid(final ValidContent content) {
		if(_validMask==null) return false;
		return _validMask.contains(content);
	}

	public void setCallid(final String callid) {
		_callid = callid;
		_validMask.add(ValidContent.CallId);
	}

	public void setFixedName(final String fixedName) {
		_fixedName = fixedName;
	}

	public void setHungUp(final boolean hungUp) {
		_hungUp = hungUp;
		_validMask.add(ValidContent.HungUp);
	}
	
	public void setPushCall(boolean isPushCall){
		_isPushCall = isPushCall;
	}

	public void setRemoteCanceled(final boolean remoteCanceled) {
		_isRemoteCanceled = remoteCanceled;
	}

	public void setTime(final long time) {
		_time = time;
		_validMask.add(ValidContent.Time);
	}

	public void setTo(String to) {
		_to = to;
		_validMask.add(ValidContent.To);
	}
	
	public void setUseVideo(final boolean useVideo) {
		_useVideo = useVideo;
	}

	public void setUserid(final String userid) {
		_userid = userid;
		_validMask.add(ValidContent.UserId);
	}

	public boolean useVideo() {
		return _useVideo;
	}
		
	public IncomingCallEvent(final SCEventSource source) {
		super(C2CallEventType.IncomingCall, source);
	}

	public IncomingCallEvent(final long time, final String callid, final String userid, final SCEventSource source) {
		this(source);
		setTime(time);
		setUserid(userid);
		setCallid(callid);
	}
	
	/**
	 * Marks HungUp valid but records no flag for the cancel state; for example (true, false, SIP)
	 * gives isValid(HungUp) true and isValid(CallId) false.
	 */
	public IncomingCallEvent(final boolean hungUp, final boolean remoteCanceled, final SCEventSource source) {
		this(source);
		setHungUp(hungUp);
		setRemoteCanceled(remoteCanceled);
	}

}
