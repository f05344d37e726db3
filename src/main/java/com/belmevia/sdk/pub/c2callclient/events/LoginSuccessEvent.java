/*
 * Reports a successful login with its login type and the email and password used, always from the
 * app; every field can be replaced through its setter.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.client.SCLoginType;

/**
 * C2CallEvent to signal that user has successfully been logged in.
 */
public class LoginSuccessEvent extends SCEvent {
	private SCLoginType _loginType;
	/**
	 * Held as plain text for as long as the event is reachable, so listeners that keep the event
	 * also keep the password.
	 */
	private String _password;
	private String _email;

	
	public String getEmail() {
		return _email;
	}

	public SCLoginType getLoginType() {
		return _loginType;
	}

	public String getPassword() {
		return _password;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public void setLoginType(SCLoginType loginType) {
		_loginType = loginType;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public LoginSuccessEvent(SCLoginType loginType, String email, String password) {
		super(C2CallEventType.LoginSuccess, SCEventSource.APP);
		_loginType = loginType;
		_email = email;
		_password = password;
	}

}
