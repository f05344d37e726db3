/*
 * Extends the friend row holder with a selection switch, looked up once in the constructor.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;

public class SCSelectFriendListItemViewHolder
        extends SCFriendListItemViewHolder
        implements ISelectFriendListItemViewHolder{

    private final CompoundButton _switchSelected;

    /**
     * This slot index is reserved from the shared counter when the class loads. The view
     * description maps it to the switch view in the row layout.
     */
    public static final int VD_SWITCH_SELECTED = SCBaseViewHolder.nextVdIndex();

    public SCSelectFriendListItemViewHolder(View convertView, SCViewDescription viewDescription){
        super(convertView, viewDescription);
        _switchSelected = (CompoundButton)viewDescription.getView(convertView, VD_SWITCH_SELECTED);

    }

    @Override
    public CompoundButton getItemCheckBox() {
        return _switchSelected;
    }
}
