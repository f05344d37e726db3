/*
 * Decorator type for the incoming call screen, driven by IIncomingCallController, with no extra
 * members.
 */
package com.belmevia.sdk.pub.gui.incomingcall.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;

public interface ICallInDecorator extends IDecorator<IIncomingCallController> {

}
