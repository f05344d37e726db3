package com.belmevia.sdk.pub.core;

/**
 * How a screen is opened by SCStartControl. Auto picks Popup on large screens and Activity otherwise.
 */
public enum StartType {
	Activity, FragmentActivity, Popup, Auto
}
