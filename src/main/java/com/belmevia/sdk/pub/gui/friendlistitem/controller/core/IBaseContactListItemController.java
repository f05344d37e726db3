/*
 * Base contract for contact list rows: a picture list item controller whose row data is
 * SCFriendData, generic over its view holder.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller.core;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;

public interface IBaseContactListItemController<V extends IBaseContactListItemViewHolder> extends IPictureListItemController<SCFriendData, V> {
}
