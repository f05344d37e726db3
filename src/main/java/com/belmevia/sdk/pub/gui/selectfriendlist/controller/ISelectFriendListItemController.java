/*
 * Declares what a selectable friend row controller adds to the base contact row: its selection
 * state, a transfer mode, and a handler for checkbox changes.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.widget.CompoundButton;

import com.belmevia.sdk.upload.mode.TransferAction;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;

public interface ISelectFriendListItemController
        extends IBaseContactListItemController<ISelectFriendListItemViewHolder> {
    boolean isSelected();
    boolean isSelectable();
    TransferAction getModus();
    void setModus(TransferAction modus);
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
