/*
 * Names the controller-factory type for IForwardController and adds no members.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IForwardControlllerFactory extends IControllerFactory<IForwardController> {
}
