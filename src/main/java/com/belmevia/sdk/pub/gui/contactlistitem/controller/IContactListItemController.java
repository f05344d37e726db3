/*
 * Contact row controller type built on the shared contact row controller and bound to the contact
 * row views.
 */
package com.belmevia.sdk.pub.gui.contactlistitem.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface IContactListItemController extends IBaseContactListItemController<IContactListItemViewHolder> {
}
