/*
 * Decorator type for the friend list: a filter list decorator driven by IFriendsController.
 */
package com.belmevia.sdk.pub.gui.friends.decorator;

import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.core.decorator.IFilterListDecorator;

public interface IFriendsDecorator extends IFilterListDecorator<IFriendsController> {
}
