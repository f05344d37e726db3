package com.belmevia.sdk.pub.c2callclient.events;

/**
 * An event that carries the content of a SIP notification: the sender,
 * the event name and the message.
 */
public class SCSipEvent extends SCEvent {
	private String _eventName;
	private String _message;
	private String _from;
	

	public String getEventName() {
		return _eventName;
	}
	
	public String getFrom() {
		return _from;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public void setEventName(String eventName) {
		_eventName = eventName;
	}
	
	public void setFrom(String from) {
		_from = from;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public SCSipEvent(String from, String eventName, String message)
	{
		// The source is always SIP. The parameter order is from, eventName, message, which differs
		// from the field order, and all three stay settable.
		super(C2CallEventType.SipEvent, SCEventSource.SIP);
		_eventName = eventName;
		_message = message;
		_from = from;
	}
}
