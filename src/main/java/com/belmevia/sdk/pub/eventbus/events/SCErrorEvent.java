/*
 * Error event with an explicit source, a numeric code and a description text. No setters exist, so
 * the code and description stay exactly as constructed for every receiver.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCErrorEvent extends SCBaseEvent {
	private int 	_errorCode;
	private String 	_description;
	
	public SCErrorEvent(SCEventSource source, int errorCode, String description) {
		super(source);
		_errorCode = errorCode;
		_description = description;
	}

	public String getDescription() {
		return _description;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	/**
	 * Output shows the code and description but leaves out the source.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCErrorEvent{");
		sb.append("_errorCode=").append(_errorCode);
		sb.append(", _description='").append(_description).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
