/*
 * Controller factory type fixed to dial pad controllers.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IDialpadControllerFactory extends IControllerFactory<IDialpadController> {
}
