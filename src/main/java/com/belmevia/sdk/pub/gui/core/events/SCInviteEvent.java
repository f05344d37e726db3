/*
 * Holds an event id for input-validity changes, assigned from nextEventId when the class is
 * initialized, plus a string key for its data.
 */
package com.belmevia.sdk.pub.gui.core.events;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseEvents;

public class SCInviteEvent extends SCBaseEvents {
	public static final int INPUT_VALIDITY_CHANGED = nextEventId();
	public static final String DATA_INPUT_VALIDITY = "fc_data_input_validity";
}
