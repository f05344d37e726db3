package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public class SCCredentials {
	public String username;
	public String password;

	public SCCredentials() {

	}

	public SCCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Valid only when StringUtil2.anyEmpty reports neither field as empty.
	 */
	public boolean isValid(){
		return !StringUtil2.anyEmpty(username, password);
	}
	

	public String toString() {
		return "SCCredentials [username=" + username + ", password=" + password + "]";
	}
	

}
