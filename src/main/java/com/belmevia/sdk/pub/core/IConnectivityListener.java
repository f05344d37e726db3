/*
 * A callback that receives an SCConnectivityStatus when connectivity changes.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCConnectivityStatus;

public interface IConnectivityListener {
	void onConnectivityChanged(SCConnectivityStatus status);
}
