/*
 * The three connectivity states passed to IConnectivityListener.onConnectivityChanged.
 */
package com.belmevia.sdk.pub.common;

public enum SCConnectivityStatus {
	None, Online, Offline
}
