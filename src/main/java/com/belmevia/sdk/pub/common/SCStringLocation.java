package com.belmevia.sdk.pub.common;

/**
 * A location as read from a rich message key: latitude and longitude kept as the strings given.
 */
public class SCStringLocation {
	private final String _latitude;
	private final String _longitude;

	public SCStringLocation(String latitude, String longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}

	public String getLatitude() {
		return _latitude;
	}

	public String getLongitude() {
		return _longitude;
	}
}
