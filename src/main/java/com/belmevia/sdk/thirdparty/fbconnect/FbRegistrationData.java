package com.belmevia.sdk.thirdparty.fbconnect;

/**
 * Facebook account data the backend returns for a Facebook login (fb_firstName, fb_lastName,
 * fb_email, fb_id).
 */
public class FbRegistrationData {
	private final String _firstName;
	private final String _lastName;
	private final String _email;
	private final String _id;

	public FbRegistrationData(String firstName, String lastName, String email, String id) {
		_firstName = firstName;
		_lastName = lastName;
		_email = email;
		_id = id;
	}

	public String getId() {
		return _id;
	}

	@Override
	public String toString() {
		return "FbRegistrationData [" + _firstName + " " + _lastName + ", " + _email + ", " + _id + "]";
	}
}
