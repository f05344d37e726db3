/*
 * Named controller factory type for contact detail controllers; it adds no methods.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IContactDetailControllerFactory extends IControllerFactory<IContactDetailController> {
}
