/*
 * Reports a backend command that was refused, with its code, message and session id. Construction
 * calls SCBaseEvent's no-argument constructor implicitly, so no source is passed from here.
 * Command, code and message can be changed through setters, while the session id is set only in
 * the constructor.
 */
package com.belmevia.sdk.pub.eventbus.events;

/**
 * We will receive this event when a command send by the SDK to the backend was forbidden
 */
public class SCRequestForbiddenEvent extends SCBaseEvent {
	private String _command;
	private int _code;
	private String _message;
	private String sessionId;

	public SCRequestForbiddenEvent(String command, int code, String message, String sessionId) {
		_command = command;
		_code = code;
		_message = message;
		this.sessionId = sessionId;
	}
	
	public int getCode() {
		return _code;
	}

	public String getCommand() {
		return _command;
	}

	public String getMessage() {
		return _message;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setCode(int code) {
		_code = code;
	}

	public void setCommand(String command) {
		_command = command;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public String toString() {
		// Fields appear in declaration order, with the message and session id in single quotes.
		return new StringBuffer("SCRequestForbiddenEvent{")
		        .append("_command=")
		        .append(_command)
		        .append("_code=")
		        .append(_code)
		        .append(", _message='")
		        .append(_message)
		        .append('\'')
		        .append(", sessionId='")
				.append(sessionId)
				.append('\'')
				.append('}')
		        .toString();
	}
}
