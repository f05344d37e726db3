/*
 * Connectivity change event pairing a status with the Android NetworkInfo. There are no setters,
 * so both values stay as constructed, and the implicit super call sets the source to APP.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.net.NetworkInfo;

import com.belmevia.sdk.pub.common.SCConnectivityStatus;

public class SCConnectivityChangeEvent extends SCBaseEvent {
	private SCConnectivityStatus 	_status;
	private NetworkInfo				_ni;
	
	public SCConnectivityChangeEvent(SCConnectivityStatus status, NetworkInfo ni) {
		_status = status;
		_ni = ni;
	}

	public NetworkInfo getNetworInfo() {
		return _ni;
	}

	public SCConnectivityStatus getStatus() {
		return _status;
	}

	/**
	 * Appends the base text, so the simple class name and source follow the two fields.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCConnectivityChangeEvent{");
		sb.append("_status=").append(_status);
		sb.append(", _ni=").append(_ni);
		sb.append("} ").append(super.toString());
		return sb.toString();
	}
	
	

}
