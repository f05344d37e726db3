/*
 * Row controller type for group members; it reuses the contact row contract with a group member
 * view holder.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface IGroupMemberListItemController extends IBaseContactListItemController<IGroupMemberListItemViewHolder> {

}
