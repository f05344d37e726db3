/*
 * Holds the action string named for showing a lock overlay.
 */
package com.belmevia.sdk.pub.core;

public class SCAction {
	public static final String SHOW_LOCK_OVERLAY = "com.belmevia.sdk.action.SHOW_LOCK_OVERLAY";
}
