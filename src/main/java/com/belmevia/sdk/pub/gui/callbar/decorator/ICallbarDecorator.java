/*
 * Decorator type for the call bar controller; it adds no methods.
 */
package com.belmevia.sdk.pub.gui.callbar.decorator;

import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface ICallbarDecorator extends IDecorator<ICallbarController> {

}
