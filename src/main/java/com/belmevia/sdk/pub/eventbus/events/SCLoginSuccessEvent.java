/*
 * Login success event, tagged APP, carrying the login type, email and password, all replaceable
 * through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.client.SCLoginType;

public class SCLoginSuccessEvent extends SCBaseEvent {
	private SCLoginType 	_loginType;
	private String 			_email;
	private String			_password;
	
	public SCLoginSuccessEvent(SCLoginType loginType, String email, String password)
	{
		super(SCEventSource.APP);
		_loginType 	= loginType;
		_email		= email;
		_password	= password;
	}

	public String getEmail() {
		return _email;
	}

	public SCLoginType getLoginType() {
		return _loginType;
	}

	/**
	 * Returns the password as stored. The class has no toString override, so the base text shows
	 * only the class name and source.
	 */
	public String getPassword() {
		return _password;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public void setLoginType(SCLoginType loginType) {
		this._loginType = loginType;
	}

	public void setPassword(String password) {
		this._password = password;
	}
}
