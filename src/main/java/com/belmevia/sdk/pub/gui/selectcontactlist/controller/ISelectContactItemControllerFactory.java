/*
 * Factory type for contact-selection list rows, creating one ISelectContactItemController per
 * SCFriendData item.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface ISelectContactItemControllerFactory extends IListItemControllerFactory<SCFriendData, ISelectContactItemController> {
}
