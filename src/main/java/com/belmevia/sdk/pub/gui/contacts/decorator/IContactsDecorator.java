/*
 * Filter-list decorator type for the contacts controller, with no methods of its own.
 */
package com.belmevia.sdk.pub.gui.contacts.decorator;

import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;
import com.belmevia.sdk.pub.gui.core.decorator.IFilterListDecorator;

public interface IContactsDecorator extends IFilterListDecorator<IContactsController> {
}
