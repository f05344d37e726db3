/*
 * Extends the generic controller decorator with two separate steps: one fills in the forward
 * number and one sets the on/off switch.
 */
package com.belmevia.sdk.pub.gui.forward.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

public interface IForwardDecorator extends IDecorator<IForwardController> {
	void onDecorateNumber(IForwardController controller);
	void onDecorateSwitch(IForwardController controller);
}
