/*
 * List item factory type that turns SCFriendData entries into contact row controllers.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IContactListItemControllerFactory extends IListItemControllerFactory<SCFriendData, IContactListItemController> {
}
