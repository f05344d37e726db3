/*
 * Decorator type for the call-me link controller, declaring no methods beyond the base.
 */
package com.belmevia.sdk.pub.gui.callmelink.decorator;

import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface ICallMeLinkDecorator extends IDecorator<ICallMeLinkController> {

}
