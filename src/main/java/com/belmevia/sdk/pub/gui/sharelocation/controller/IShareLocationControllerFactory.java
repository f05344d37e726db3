/*
 * Controller-factory type fixed to IShareLocationController, adding no members of its own.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IShareLocationControllerFactory extends IControllerFactory<IShareLocationController> {
}
