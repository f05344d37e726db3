/*
 * Factory type that creates the friend-selection screen's ISelectFriendsController.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface ISelectFriendsControllerFactory extends IControllerFactory<ISelectFriendsController> {
}
