/*
 * Controller-factory type for IGroupDetailController; it declares no members of its own.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IGroupDetailControllerFactory extends IControllerFactory<IGroupDetailController> {
}
