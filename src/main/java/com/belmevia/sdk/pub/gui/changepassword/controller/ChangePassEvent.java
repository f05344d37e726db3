/*
 * Declares a data key string and an event id, taken from SCBaseEvents.nextEventId(), for
 * input-validity changes.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseEvents;

public class ChangePassEvent extends SCBaseEvents{
	
	public static final String DATA_INPUT_VALIDITY = "fc_data_input_validity";
	
	public static final int INPUT_VALIDITY_CHANGED = SCBaseEvents.nextEventId();

}
