/*
 * Holds intent extra keys for a bundle and an action passed on to another screen.
 */
package com.belmevia.sdk.pub.activities.core;

public class ActivityExtraData {
	
	public static final String FORWARD_BUNDLE = "extra_data_forward_bundle";
	public static final String FORWARD_ACTION = "extra_data_forward_action";

}
