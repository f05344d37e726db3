package com.belmevia.sdk.thirdparty.facebook;

import android.os.Bundle;

import com.belmevia.sdk.pub.common.SCRegistrationData;

/**
 * Stand-in for the Facebook sign-in service, which this build does not include: there is never a
 * Facebook session, so every Facebook path stays closed. Only the access token is kept as given.
 */
public class FacebookManager {

	private static final FacebookManager __instance = new FacebookManager();

	private String _accessToken;

	public static FacebookManager instance() {
		return __instance;
	}

	public static boolean isAvailable() {
		return false;
	}

	public boolean isSessionValid() {
		return false;
	}

	public boolean isSessionExpired() {
		return true;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public void setAccessToken(String token) {
		_accessToken = token;
	}

	public String getEmail() {
		return null;
	}

	public SCRegistrationData generateRegistrationData() {
		return null;
	}

	public void feedMe(Bundle params) {
	}
}
